/*
 * Draws an OSD item with an icon on top: the base item paints first, then an OSDImage with the
 * same bounds and alpha paints the image. initItem creates the icon and must run before
 * updateItem, which uses it without a null check; setItemBounds moves the item and the icon
 * together.
 */
package player.osdlib.items;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.osdlib.OSDImage;
import player.osdlib.OSDItem;

public class OSDButtonItem extends OSDItem {

    /**
     * Stays null until initItem, and until then drawItem and setItemBounds skip the icon.
     */
    private OSDImage osdIcon = null;

    public double[] pads = { 0, 0, 0, 0 };

    public BufferedImage image = null;

    public int imageAlignment = OSDImage.HORIZONTAL_RIGHT_ALIGNMENT;

    protected Rectangle2D.Double rect2d = new Rectangle2D.Double();

    public OSDButtonItem() {
        setRoundedCorners(true);
    }

    public OSDButtonItem(final double itemLeftPos, final double itemTopPos,
            final double itemWidth, final double itemHeight) {
        super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
        setRoundedCorners(true);
    }

    public void setItemBounds(final double itemLeftPos, final double itemTopPos,
            final double itemWidth, final double itemHeight) {
        super.setItemBounds(itemLeftPos, itemTopPos, itemWidth, itemHeight);
        if (osdIcon != null) {
            osdIcon.setImageBounds(itemLeftPos, itemTopPos, itemWidth, itemHeight);
        }
    }

    /**
     * The icon is built once, from the bounds held at the first call; later calls only refresh its
     * settings.
     */
    public void initItem() {
        if (osdIcon == null) {
            osdIcon = new OSDImage(itemLeftPos, itemTopPos, itemWidth, itemHeight, false);
        }
        updateItem();
    }

    public void updateItem() {
        osdIcon.setWidthRelativeToHeight(widthRelativeToHeight);
        osdIcon.setLeftPosRelativeToHeight(leftPosRelativeToHeight);
        // Each margin grows by 0.005 so the icon sits inside the background: a margin of 0.01
        // becomes 0.015.
        final double iconMargins[] = new double[4];
        iconMargins[0] = itemMargins[0] + 0.005;
        iconMargins[1] = itemMargins[1] + 0.005;
        iconMargins[2] = itemMargins[2] + 0.005;
        iconMargins[3] = itemMargins[3] + 0.005;
        osdIcon.setImageMargins(iconMargins);
        osdIcon.setHorizontalGapAlignment(imageAlignment);
        osdIcon.setImage(image);
    }

    /**
     * The return value comes from the base item alone.
     */
    public int drawItem(final VolatileImage viScreen, final Rectangle2D clipRect) {
        int res = super.drawItem(viScreen, clipRect);
        if (osdIcon != null) {
            osdIcon.setAlpha(alpha);
            osdIcon.drawImage(viScreen, clipRect);
        }
        return res;
    }

}

/*
 * Draws a proportional vertical scroll bar inside the right edge of an OSD window and turns mouse
 * input on it into changes of that window's scroll offset. Bounds are fractions of the screen,
 * scaled to pixels on each draw. drawScrollBar both paints and handles input, so drags and clicks
 * on the bar take effect only while it runs.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import player.MouseState;
import player.OSDScreen;

public class OSDScrollBar {
    
    /**
     * Only VERTICAL_SCROLL_BAR is drawn; with any other type drawScrollBar returns false.
     */
    public static final int VERTICAL_SCROLL_BAR = 1;
    public static final int HORIZONTAL_SCROLL_BAR = 2;
    
    /**
     * Gap between the bar and the track edges, as a fraction of screen height; half of it offsets
     * the top, and the full gap is taken off both width and height.
     */
    private final double SCROLL_BAR_GAP = 0.006;
    
    /**
     * The track outline is slightly more transparent than the filled thumb (alpha 60 versus 80 out
     * of 255).
     */
    private final Color SCROLL_BAR_STROKE_COLOR = new Color(128, 128, 128, 60);
    private final Color SCROLL_BAR_FG_COLOR = new Color(128, 128, 128, 80);

    
    /**
     * Window bounds are fractions of the screen size, multiplied by the image's width or height
     * when drawing.
     */
    private double windowLeftPos;
    private double windowTopPos;
    private double windowWidth;
    private double windowHeight;
    
    int scrollBarType = VERTICAL_SCROLL_BAR;
    
    /**
     * Reused on each draw: it first holds the thumb, then is overwritten with the whole track, so
     * the drag and click checks after that test the track.
     */
    private Rectangle2D.Double rect2d = new Rectangle2D.Double();
    
    private float alpha = 1;

    
    public OSDScrollBar(int scrollBarType, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
        this.scrollBarType = scrollBarType;
        
        this.windowLeftPos = windowLeftPos;
        this.windowWidth = windowWidth;

        this.windowTopPos = windowTopPos;
        this.windowHeight = windowHeight;
        
    }    
    
    /**
     * Replaces the stored fractional bounds; the new values are used on the next drawScrollBar.
     */
    public void setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
        if (this.windowLeftPos != windowLeftPos || this.windowWidth != windowWidth || this.windowTopPos != windowTopPos || this.windowHeight != windowHeight) {
            this.windowLeftPos = windowLeftPos;
            this.windowWidth = windowWidth;
            
            this.windowTopPos = windowTopPos;
            this.windowHeight = windowHeight;
            
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    
    

    /**
     * Draw vertical scroll bar at the right edge of the window if total item height > visible window height
     * @param osdWindow window whose scroll offset is shown and changed
     * @param viScreen
     * @param osdItems items of this page
     * @param titleHeight height of the window title
     * @param itemHeight height of one item
     * 
     * @return returns true if scroll bar is visible on this page, otherwise - false
     */
    public boolean drawScrollBar(OSDWindow osdWindow, VolatileImage viScreen, OSDItem[] osdItems, double titleHeight, double itemHeight) {
        
        if (osdItems == null || scrollBarType != VERTICAL_SCROLL_BAR) return false;
        
        // No bar is drawn when all items fit below the title; with 0.5 visible and four items of
        // 0.25 the total is 1.0, so the bar is drawn.
        if (windowHeight - titleHeight >= osdItems.length * itemHeight) return false;
        
        // Thumb length is visible height times visible/total. With 0.5 visible and 1.0 total the
        // thumb is 0.25 and the largest offset is 0.5, so yOffset is (0.5-0.25)*offset/0.5, half
        // the scroll offset.
        double scrollBarHeight = Math.pow(windowHeight - titleHeight, 2) / (osdItems.length * itemHeight);        
        double maxScrollOffset = itemHeight * osdItems.length - (windowHeight - titleHeight);
        double yOffset = (windowHeight - titleHeight - scrollBarHeight) * osdWindow.getScrollOffset() / maxScrollOffset;
        Graphics2D g = viScreen.createGraphics();
        
        if (OSDScreen.renderPriorityQuality) {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        }
        else {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
        }
        
        // Below 1 the bar is blended with SRC_OVER at that alpha; at 1 the default composite is
        // kept.
        if (alpha < 1) {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
            g.setComposite(ac);
        }
        
        double gap = viScreen.getHeight() * SCROLL_BAR_GAP;
        // The thumb fills the rightmost 0.013 of screen width inside the window and starts yOffset
        // below the title.
        rect2d.setRect(viScreen.getWidth() * (windowLeftPos + windowWidth - 0.013), viScreen.getHeight() * (windowTopPos + titleHeight + yOffset) + gap / 2, viScreen.getWidth() * 0.013 - gap, viScreen.getHeight() * scrollBarHeight - gap);
        
        g.setColor(SCROLL_BAR_FG_COLOR);
        g.fill(rect2d);

        // These record whether the press began on the thumb and whether the pointer is over it
        // now; both are tested before rect2d is reused for the track.
        boolean mouseDraggedGot = rect2d.contains(MouseState.pressedX, MouseState.pressedY);
        boolean mouseScrollBarGot = rect2d.contains(MouseState.x, MouseState.y);
        double scrollBarY = rect2d.y;
        
        rect2d.setRect(viScreen.getWidth() * (windowLeftPos + windowWidth - 0.013), viScreen.getHeight() * (windowTopPos + titleHeight) + gap / 2, viScreen.getWidth() * 0.013 - gap, viScreen.getHeight() * (windowHeight - titleHeight) - gap);
        g.setColor(SCROLL_BAR_STROKE_COLOR);
        g.draw(rect2d);

        if (mouseDraggedGot) {
            // Dragged pixels are scaled by maxScrollOffset over the free track length in pixels,
            // the inverse of the yOffset mapping, so the thumb follows the pointer. Moving
            // pressedY to draggedY and clearing the drag makes each later call apply only new
            // movement.
            if (MouseState.draggedY >= rect2d.y && MouseState.draggedY <= rect2d.y + rect2d.height) { //mouse dragged on scroll bar only
                int delta = MouseState.draggedY - MouseState.pressedY;
                osdWindow.changeScrollOffset(delta * maxScrollOffset / ((windowHeight - titleHeight - scrollBarHeight) * viScreen.getHeight()));
                MouseState.pressedY = MouseState.draggedY;
                MouseState.draggedX = -1;
                MouseState.draggedY = -1;
            }
        }
        else if (MouseState.leftClicked > 0 && rect2d.contains(MouseState.x, MouseState.y) && !mouseScrollBarGot) {
            // A click on the track but off the thumb pages by the number of items that fit plus
            // one: 0.5 visible with items of 0.25 gives 3. A click above the thumb scrolls back
            // and one below scrolls forward.
            int pageItemsNum = (int)((windowHeight - titleHeight) / itemHeight) + 1;            
            if (MouseState.y < scrollBarY) {
                osdWindow.changeScrollOffset(-pageItemsNum);
            }
            else {
                osdWindow.changeScrollOffset(pageItemsNum);
            }
        }
        
        g.dispose();
        return true;
    }
    
}

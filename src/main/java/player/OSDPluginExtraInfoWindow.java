/*
 * Side panel for the current plugin entry: a scrolling centred title, one multi-line description
 * item and an optional thumbnail column on its right. setExtraInfo reuses the same title and
 * description objects on every call and replaces the item list with that single description. Item
 * placement is switched off in the base class and done in resetItemsBounds, which narrows the
 * description by THUMB_WIDTH to leave room for the thumbnail. setThumb, getThumb and the thumbnail
 * part of drawWindow all lock this object, so replacing the picture cannot interleave with drawing
 * it.
 */
package player;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.osdlib.OSDImage;
import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDMultiLineItem;

/**
 * 
 * Окно дополнительной информации о выбранном пункте плагина
 *
 */
public class OSDPluginExtraInfoWindow extends OSDWindow {

	
	/**
	 * Passed as null to the base class; OSDPluginWindow paints one shared background under both
	 * windows when the info panel is shown.
	 */
	private static Color WINDOW_BG_COLOR = null;
	private static Color TITLE_COLOR = Color.white;
	private static Color DESCRIPTION_COLOR = Color.white;
	private static Color TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	
	/**
	 * The thumbnail fractions are handed unchanged to OSDImage.setImageBounds.
	 */
	private static double THUMB_LEFT_POS = 0.75d;			//  от 0 до 1, где находится колонка с превьюшкой
	private static double THUMB_TOP_POS = 0.0625d;			//  от 0 до 1, где находится колонка с превьюшкой
	private static double THUMB_WIDTH = 0.25d;				//  от 0 до 1, ширина колонки с превьюшкой
	public static double DESCRIPTION_HEIGHT = 0.1875d;
	
	public double descriptionLineHeight = 0.04d;
	
	private OSDListItem iTitle = null;
	private OSDMultiLineItem iDescription = null;
	private OSDImage osdThumb = null;
	
	public OSDPluginExtraInfoWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, WINDOW_BG_COLOR, null, null);
		setTitleMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
		setAutoScrollEnabled(false);
		setItemsMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
		// With automatic bounds off, item placement comes from the resetItemsBounds override
		// below.
		setAutoItemsBoundsCalculate(false);
	}
	
	public void setExtraInfo(String titleName, String description) {
		// The title is created once; later calls only change its name.
		if (iTitle == null) {
			iTitle = new OSDListItem();
			iTitle.bgColor = TITLE_BG_COLOR;
			iTitle.nameColor = TITLE_COLOR;
			iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
			iTitle.setNameScrollable(true, 4000, 2000);
		}
		iTitle.name = titleName;
		setTitle(iTitle);
		
		if (iDescription == null) {
			iDescription = new OSDMultiLineItem();
			iDescription.textColor = DESCRIPTION_COLOR;
			iDescription.lineHeight = 0.035375d;
		}
		iDescription.text = description;
		// A fresh one-element array each call, so the window always holds exactly the description
		// item.
		OSDItem[] iExtraInfo = new OSDItem[1];
		iExtraInfo[0] = iDescription;
		setItems(iExtraInfo);
	}
	
	public synchronized void setThumb(BufferedImage thumb) {
		if (osdThumb == null) {
			osdThumb = new OSDImage(true);
			// The height is taken from the title height at first creation; resetItemsBounds
			// recomputes it later.
			osdThumb.setImageBounds(THUMB_LEFT_POS, THUMB_TOP_POS, THUMB_WIDTH, windowHeight - titleHeight);
			osdThumb.setImageMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
			osdThumb.setWidthRelativeToHeight(false);
			osdThumb.setHorizontalAlignment(OSDImage.HORIZONTAL_CENTER_ALIGNMENT);
		}
		// A null picture is accepted; OSDPluginWindow passes null to clear the previous entry's
		// thumbnail.
		osdThumb.setImage(thumb);
	}

	public synchronized BufferedImage getThumb() {
		if (osdThumb != null) {
			return osdThumb.getImage();
		}
		return null;
	}
	
	/**
	 * Переопределено, чтобы можно было предусмотреть резервирование места с права для
	 * колонки с превьюшкой
	 */
	@Override
	public void resetItemsBounds() {
		// With no items nothing is moved, not even the thumbnail.
		if (osdItems != null && osdItems.length > 0) {
			// Example: window left 0.4, width 0.6 and THUMB_WIDTH 0.25 give a description 0.35
			// wide starting at 0.4, placed below the title.
			osdItems[0].setItemBounds(windowLeftPos, windowTopPos + titleHeight, windowWidth - THUMB_WIDTH, windowHeight - titleHeight);
			if (osdThumb != null) {
				osdThumb.setImageBounds(THUMB_LEFT_POS, THUMB_TOP_POS, THUMB_WIDTH, windowHeight - titleHeight);
			}
		}
	}
	
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		// The thumbnail is drawn after the base window so it sits on top, and the lock is held
		// only around that step.
		int[] res = super.drawWindow(viScreen);
		// Превью рисуется поверх окна
		synchronized (this) {
			if (osdThumb != null) {
				osdThumb.drawImage(viScreen);
			}
		}
		
		return res;
	}

}

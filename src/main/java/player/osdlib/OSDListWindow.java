/*
 * List window that hands a fixed translucent dark background, a selection color and a rollover
 * color to OSDWindow. After each draw, it turns the result entries into the selected item number,
 * and it notifies the screen for one of them.
 */
package player.osdlib;

import java.awt.Color;
import java.awt.image.VolatileImage;

import player.OSDScreen;

public class OSDListWindow extends OSDWindow {
	private static Color LIST_WINDOW_BG_COLOR = new Color(32, 32, 32, 160);

	public static final Color SELECTED_ITEM_BG_COLOR = new Color(0, 200, 220, 200);
	public static final Color MOUSE_ROLLOVER_ITEM_BG_COLOR = new Color(0, 200, 220, 60);
	public static final Color MOUSE_PRESSED_ITEM_BG_COLOR = new Color(0, 200, 220, 160);
	
	
	public OSDListWindow(OSDScreen osdScreen, double windowLeftPos,
			double windowTopPos, double windowWidth, double windowHeight) {
		
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, LIST_WINDOW_BG_COLOR, 
				SELECTED_ITEM_BG_COLOR, 
				MOUSE_ROLLOVER_ITEM_BG_COLOR);
	}

	/**
	 * A non-negative first entry only moves the selection. A non-negative second entry moves it
	 * too, overriding the first, and calls osdScreen.itemSelected. A null result changes nothing.
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		if (res != null) {
			if (res[0] >= 0) {
				setSelectedItemNum(res[0]);
			}
			if (res[1] >= 0) {
				setSelectedItemNum(res[1]);
				osdScreen.itemSelected();
			}
		}
		
		return res;
	}

}

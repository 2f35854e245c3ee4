/*
 * Options menu window with a centred, localized title row, built on the generic OSDWindow.
 * selectNextValue advances the current item only when it is a spinner. drawWindow passes the base
 * class's mouse result on: a hovered item becomes the highlighted one, and a click is reported to
 * the owning OSDScreen.
 */
package player;

import java.awt.Color;
import java.awt.image.VolatileImage;

import lanbeto.LanbeTo;

import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDSpinnerItem;

/**
 * 
 * Окно настроек программы
 *
 */
public class OSDOptionsWindow extends OSDWindow {

	private static Color OPTIONS_WINDOW_TITLE_COLOR = Color.white;
	private static Color OPTIONS_WINDOW_TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	private static Color OPTIONS_WINDOW_BG_COLOR = new Color(32, 32, 32, 160);
	private static Color OPTIONS_WINDOW_SELECTED_FILE_BG_COLOR = new Color(0, 200, 220, 200);
	private static Color OPTIONS_WINDOW_MOUSE_ROLLOVER_FILE_BG_COLOR = new Color(0, 200, 220, 50);
	
	
	
	public OSDOptionsWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, OPTIONS_WINDOW_BG_COLOR, OPTIONS_WINDOW_SELECTED_FILE_BG_COLOR, OPTIONS_WINDOW_MOUSE_ROLLOVER_FILE_BG_COLOR);
		
		OSDListItem iTitle = new OSDListItem();
		iTitle.name = LanbeTo.getMessage("osd.optionsWindow.title");
		iTitle.nameColor = OPTIONS_WINDOW_TITLE_COLOR;
		iTitle.bgColor = OPTIONS_WINDOW_TITLE_BG_COLOR;
		iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;

		setTitle(iTitle);
	}

	/**
	 * Для выбора следующего значения для текущего пункта
	 */
	public void selectNextValue() {
		// Guards against a selection index outside the items, such as a negative number when
		// nothing is selected.
		if (getSelectedItemNum() < 0 || getSelectedItemNum() >= osdItems.length) {
			return;
		}
		// Items other than spinners have no values to cycle and are left alone.
		if (osdItems[getSelectedItemNum()] instanceof OSDSpinnerItem) {
			((OSDSpinnerItem)osdItems[getSelectedItemNum()]).selectNextValue();
		}
	}
	
	/**
	 * Отрисовка окна с обработкой выбора пунктов мышью
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		if (res != null) {
			// A negative entry means no item was hovered; index 0 holds the hovered item number.
			if (res[0] >= 0) {
				setSelectedItemNum(res[0]);	// Пункт меню для подсветки
			}
			// Index 1 is non-negative when an item was clicked; only the screen is notified, and
			// the highlighted item is left as set above.
			if (res[1] >= 0) {
				osdScreen.itemSelected();
			}
		}
		return res;
	}
	
}

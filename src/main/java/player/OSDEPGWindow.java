package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Calendar;

import lanbeto.ChannelInfo;

import player.osdlib.OSDItem;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDEPGProgrammeItem;
import player.osdlib.items.OSDEPGTitleItem;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

/**
 * Extended OSD window for EPG programmes representing.
 *
 */
public class OSDEPGWindow extends OSDWindow {
	
	// Set of possible time-shift tasks for now rectangle
	public static final int TASK_NOW_ITEM = 0;
	/**
	 * Passed to setNowShiftTask. TASK_NOW_ITEM clears the shift, and the other tasks move it from
	 * the selected row.
	 */
	public static final int TASK_CURR_ITEM = 1;
	public static final int TASK_NEXT_ITEM = 2;
	public static final int TASK_PREV_ITEM = 3;
	
	// EPG Window colors
	private static Color EPG_WINDOW_BG_COLOR = null;
	
	// EPG title colors
	private static Color EPG_TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	
	// EPG now line colors
	private static Color NOW_COLOR1 = new Color(0, 200, 220, 240);
	private static Color NOW_COLOR2 = new Color(0, 133, 147, 160);
	private static Color NOW_COLOR1_SHIFTED = new Color(0, 220, 200, 240);
	private static Color NOW_COLOR2_SHIFTED = new Color(0, 147, 133, 160);
	private static Color NOW_COLOR3_SHADOW = new Color(0, 0, 0, 40);
	
	// EPG programme title colors
	private static Color EPG_PROGRAMME_COLOR = Color.white;
	
	// EPG Now line width
	private static final double NOW_WIDTH1 = 0.0028;
	private static final double NOW_WIDTH2 = 0.0042;
	
	// Every timeSteps minutes of an hour is set with labels
	public static final int timeSteps = 30;
	
	// Offsets for the position, where from will be started drawing EPG programme items
	public static final int leftOffset = timeSteps;
	/**
	 * With timeSteps 30 these give 30 minutes before now and 90 after, 120 minutes in all.
	 * drawWindow hardcodes the same span as 1800000 ms and 7200000 ms, so the two must be changed
	 * together.
	 */
	public static final int rightOffset = 3 * timeSteps;
	
	private Rectangle2D.Double rect2dNow = new Rectangle2D.Double();
	private int nowShift = 0;							// Time shift in milliseconds for the now line
	/**
	 * Row whose shift is waiting to be copied to all rows on the next draw. -1 means nothing is
	 * pending.
	 */
	private int nowShiftItemNum = -1;
	
	private OSDChannelsWindow osdChannelsWindow = null;
	
	/**
	 * Creates and initializes custom OSDEPGWindow
	 * @param osdScreen				father canvas
	 * @param osdChannelsWindow		channels window for select currently watching channel in it from EPG
	 * @param windowLeftPos			window left position
	 * @param windowTopPos			window top position
	 * @param windowWidth			window width in percents relative to father image width
	 * @param windowHeight			window height in percents relative to father image height
	 */
	public OSDEPGWindow(OSDScreen osdScreen, OSDChannelsWindow osdChannelsWindow,
			double windowLeftPos, double windowTopPos,
			double windowWidth, double windowHeight) {
		
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, EPG_WINDOW_BG_COLOR, null, null);
		
		setTitleMargins(new double[] {0.003, 0.0, 0.003, 0.006});
		setAutoScrollEnabled(false);
		setItemsMargins(new double[] {0.003, 0.0, 0.003, 0.006});
		
		OSDEPGTitleItem iEPGTitle = new OSDEPGTitleItem();
		iEPGTitle.bgColor = EPG_TITLE_BG_COLOR;
		setTitle(iEPGTitle);
		
		this.osdChannelsWindow = osdChannelsWindow;
	}

	/**
	 * @param alEPG				EPG channel data, one entry per EPG item row
	 * @param alChannelInfo		channel infos matching alEPG by index, used for tvgShift; can be null
	 */
	public void setEPG(ArrayList<EPGChannelInfo> alEPG, ArrayList<ChannelInfo> alChannelInfo) {
		
		// alEPG must be non-null. A non-null alChannelInfo needs at least alEPG.size() entries, or
		// get(i) throws. Rows without a ChannelInfo keep the item's default tvgShift.
		OSDItem[] osdEPGItems = new OSDItem[alEPG.size()];
		
		for (int i = 0; i < alEPG.size(); i++) {
			OSDEPGProgrammeItem iEPG = new OSDEPGProgrammeItem();
			iEPG.nameColor = EPG_PROGRAMME_COLOR;
			iEPG.epgChannelInfo = alEPG.get(i);
			if (alChannelInfo != null && alChannelInfo.get(i) != null) {
				iEPG.tvgShift = alChannelInfo.get(i).tvgShift;
			}
			osdEPGItems[i] = iEPG;
		}
		
		setItems(osdEPGItems);
	}
	
	/**
	 * @param nowShiftTask	One of the {TASK_NOW_ITEM, TASK_CURR_ITEM, TASK_NEXT_ITEM, TASK_PREV_ITEM} integer values.<br>
	 * 						Represents time shift direction for EPG TV programme items.
	 */
	public void setNowShiftTask(int nowShiftTask) {
		if (osdItems != null) {
			// Reset is applied to every row and to nowShift at once. The other tasks change only
			// the selected row, and do nothing when no row is selected.
			if (nowShiftTask == TASK_NOW_ITEM) {
				// Reset all EPG times
				for (int i = 0; i < osdItems.length; i++) {
					((OSDEPGProgrammeItem) osdItems[i]).setNowShift(0);
				}
				nowShift = 0;
			}
			else {
				// Select the current EPG programme row
				if (getSelectedItemNum() >= 0) {
					// Recorded so that drawWindow copies this row's new shift to all rows after
					// the row has applied the task.
					nowShiftItemNum = getSelectedItemNum();
					// Apply the shift task to the selected row; other rows follow on next draw
					((OSDEPGProgrammeItem) osdItems[nowShiftItemNum]).setNowShiftTask(nowShiftTask);
				}
			}
		}
	}

	/**
	 * Returns true if now line is time shifted and false otherwise.
	 */
	public boolean isNowShifted() {
		if (nowShift != 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return	EPGProgramme of the selected item or null if no item is selected
	 */
	public EPGProgramme getSelectedEPGProgramme() {
		if (osdItems != null) {
			int selNum = getSelectedItemNum();
			if (selNum >= 0) {
				return ((OSDEPGProgrammeItem) osdItems[selNum]).getSelectedEPGProgramme();
			}
			return null;
		}
		return null;
	}

	/**
	 * Invoke this method to set time in milliseconds during which EPG title buttons should be drawen until hidden again.
	 * @param timeout	timeout of showing EPG title buttons in milliseconds
	 */
	public void setShowTitleButtonsTimeout(int timeout) {
		if (osdTitle != null && osdTitle instanceof OSDButtonedListItem) {
			((OSDButtonedListItem) osdTitle).setShowButtonsTimeout(timeout);
		}
	}

	/**
	 * Draws the EPG window on the screen.<br>
	 * Selects the matching channel in the channels window if user selected some EPG row.
	 * @param viScreen		the VolatileImage, where should be EPG window drawed.
	 * @return				the result of the super drawWindow call
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {

		// Set now time shift to EPG title item, in order to draw it correctly
		if (osdTitle != null) {
			((OSDEPGTitleItem) osdTitle).setNowShift(nowShift);
		}
		
		// Call the super method to draw EPG items and title
		int[] res = super.drawWindow(viScreen);

		// Now draw current programme line and a it's background rectangles
		Graphics2D g = viScreen.createGraphics();
		
		// Choose rendering quality
		if (OSDScreen.renderPriorityQuality) {
			// Both branches set all three hints, so each draw fully decides the quality instead of
			// keeping hints from a previous draw.
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		
		// Set alpha component to the current opacity value
		AlphaComposite ac = null;
		if (alpha < 1.0f) {
			ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
			g.setComposite(ac);
		}

		// leftTime is always now minus 1800000, so x is always windowLeftPos + windowWidth / 4
		// whatever nowShift is. For example, left 0.1 and width 0.8 give x = 0.3.
		long now = Calendar.getInstance().getTimeInMillis();
		now += nowShift;
		long leftTime = now - 1800000;
		double x = windowLeftPos + (now - leftTime) * windowWidth / 7200000.0;
		
		// Widths scale with screen height. At 1080 pixels high, width1 is about 3.0 px and width2
		// about 4.5 px.
		double xShiftS = 0.003 * viScreen.getHeight();
		double width1 = NOW_WIDTH1 * viScreen.getHeight();
		double width2 = NOW_WIDTH2 * viScreen.getHeight();
		
		// Three layers are painted in order: shadow, wide band, then thin line, each over the
		// previous one. All three start 0.0625 of the screen height below the window top.
		rect2dNow.setRect(x * viScreen.getWidth() - xShiftS, (windowTopPos + 0.0625) * viScreen.getHeight(),
				width1 + width2 / 2.0, (windowHeight - 0.0625) * viScreen.getHeight());
		g.setColor(NOW_COLOR3_SHADOW);
		g.fill(rect2dNow);
		
		// Keeps the shadow's y and height and centres the wide band on the shadow's left edge.
		rect2dNow.setRect(rect2dNow.x - (width2 / 2.0), rect2dNow.y, width2, rect2dNow.height);
		// The shifted colour variants mark the now line while nowShift is non-zero.
		g.setColor(nowShift == 0 ? NOW_COLOR2 : NOW_COLOR2_SHIFTED);
		g.fill(rect2dNow);
		
		rect2dNow.setRect(x * viScreen.getWidth() - (width1 / 2.0) - xShiftS, rect2dNow.y, width1, rect2dNow.height);
		g.setColor(nowShift == 0 ? NOW_COLOR1 : NOW_COLOR1_SHIFTED);
		g.fill(rect2dNow);
		
		g.dispose();
		
		// Notes nowShift variable for all items, relative of selected one
		if (nowShiftItemNum >= 0) {
			// Runs once per request and is then cleared, so later draws don't copy the shift
			// again.
			setNowShiftToAllItems(nowShiftItemNum);
			nowShiftItemNum = -1;
		}
		
		// Select the matching channel if user picked some programme item
		if (res != null) {
			if (res[0] != -1 || res[1] != -1) {
				// res[0] wins over res[1]. The same index is used in the channels window, so EPG
				// rows must line up with its items.
				int mouseSelectedItemNum = res[0] != -1 ? res[0] : res[1];
				// Notes nowShift variable for all items, relative of selected one
				setNowShiftToAllItems(mouseSelectedItemNum);
				// Select the channels window item number too
				osdChannelsWindow.setSelectedItemNum(mouseSelectedItemNum);
			}
			// Pass scroll requests to the screen
			if (res[2] > 200) {
				// Values above 200 close the bracket, values 101 to 200 open it, and 100 or less
				// do nothing. The order of these checks matters.
				osdScreen.closeBracketSelected();
			}
			else if (res[2] > 100) {
				osdScreen.openBracketSelected();
			}
		}
		
		return res;
	}
	
	/**
	 * Copies OSDEPGProgrammeItem nowShift of the fromItemNum-th item to all EPG items.
	 * @param fromItemNum	item number to copy nowShift value from
	 */
	private void setNowShiftToAllItems(int fromItemNum) {
		nowShift = ((OSDEPGProgrammeItem) osdItems[fromItemNum]).getNowShift();
		for (int i = 0; i < osdItems.length; i++) {
			((OSDEPGProgrammeItem) osdItems[i]).setNowShift(nowShift);
		}
	}
}

package player;

import java.awt.Color;
import java.awt.image.VolatileImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDMultiLineItem;
import player.osdlib.items.OSDSpinnerItem;

import xmltv.EPGProgramme;

/**
 * Extended OSD window for short EPG programme info representing.
 *
 */
public class OSDEPGInfoWindow extends OSDWindow {

	// Title colors
	private static Color TITLE_COLOR = Color.white;
	private static Color TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	
	// List items colors
	private static Color ITEM_NAME_COLOR = Color.white;
	private static Color ITEM_VALUE_COLOR = Color.white;
	
	// Window colors
	private static Color EPG_INFO_WINDOW_BG_COLOR = new Color(32, 32, 32, 160);
	
	// Sets the height of the EPG programme description text
	public static double DESCRIPTION_HEIGHT = 0.1875;
	
	private OSDListItem iTitle = null;
	private OSDSpinnerItem iStart = null;
	private OSDSpinnerItem iStop = null;
	private OSDSpinnerItem iChannel = null;
	private OSDSpinnerItem iCategory = null;
	private OSDMultiLineItem iDescription = null;
	
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	public OSDEPGInfoWindow(OSDScreen osdScreen,
			double windowLeftPos, double windowTopPos,
			double windowWidth, double windowHeight) {
		
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, EPG_INFO_WINDOW_BG_COLOR, null, null);
		
		// Automatic layout is off so that resetItemsBounds below places the items and can give the
		// last one DESCRIPTION_HEIGHT instead of itemHeight.
		setAutoItemsBoundsCalculate(false);
		setShadowEnabled(true);
		setAppearingEnabled(true);
		setShowWindow(-1);
	}

	/**
	 * @param epgProgramme		an EPGProgramme instance with programme data
	 * @param channelInfo		an ChannelInfo instance for channel name, as well as tvgShift parameter
	 */
	public void setEPGProgramme(EPGProgramme epgProgramme, ChannelInfo channelInfo) {
		
		// Set title
		if (iTitle == null) {
			// Items are built on the first call only and reused after that. Every call rewrites
			// their texts, so epgProgramme and channelInfo must both be non-null.
			iTitle = new OSDListItem();
			iTitle.bgColor = TITLE_BG_COLOR;
			iTitle.nameColor = TITLE_COLOR;
			iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
			iTitle.setNameScrollable(true, 4000, 2000);
		}
		iTitle.name = epgProgramme.title;
		
		setTitle(iTitle);
		
		// Set channel name
		if (iChannel == null) {
			iChannel = new OSDSpinnerItem();
			iChannel.nameColor = ITEM_NAME_COLOR;
			iChannel.valuesColor = ITEM_VALUE_COLOR;
			iChannel.setNameHorizontalWeight(0.4);
			iChannel.setValuesScrollable(true, 4000, 2000);
		}
		iChannel.name = LanbeTo.getMessage("osd.epgInfoWindow.channel");
		// xbmcName is shown when it is set, otherwise the plain channel name.
		iChannel.values = new String[] {channelInfo.xbmcName == null ? channelInfo.name : channelInfo.xbmcName};
		
		// Set start time
		if (iStart == null) {
			iStart = new OSDSpinnerItem();
			iStart.nameColor = ITEM_NAME_COLOR;
			iStart.valuesColor = ITEM_VALUE_COLOR;
			iStart.setNameHorizontalWeight(0.4);
			iStart.setValuesScrollable(true, 4000, 2000);
		}
		iStart.name = LanbeTo.getMessage("osd.epgInfoWindow.start");
		GregorianCalendar gcStart = null;
		if (epgProgramme.start != null) {
			// Start is moved by tvgShift whole hours, and Calendar carries the day over. For
			// example 23:00 with tvgShift 2 prints as next day 01:00. A missing start shows as an
			// empty value.
			gcStart = (GregorianCalendar) GregorianCalendar.getInstance();
		    gcStart.setTime(epgProgramme.start.getTime());
		    gcStart.add(Calendar.HOUR_OF_DAY, channelInfo.tvgShift);
		}
		iStart.values = new String[] {gcStart == null ? "" : dateFormatter.format(gcStart.getTime())};
		
		// Set stop time
		if (iStop == null) {
			iStop = new OSDSpinnerItem();
			iStop.nameColor = ITEM_NAME_COLOR;
			iStop.valuesColor = ITEM_VALUE_COLOR;
			iStop.setNameHorizontalWeight(0.4);
			iStop.setValuesScrollable(true, 4000, 2000);
		}
		iStop.name = LanbeTo.getMessage("osd.epgInfoWindow.stop");
		GregorianCalendar gcStop = null;
		if (epgProgramme.stop != null) {
			// Same hour shift as the start time, so both times stay in one time base.
			gcStop = (GregorianCalendar) GregorianCalendar.getInstance();
		    gcStop.setTime(epgProgramme.stop.getTime());
		    gcStop.add(Calendar.HOUR_OF_DAY, channelInfo.tvgShift);
		}
		iStop.values = new String[] {gcStop == null ? "" : dateFormatter.format(gcStop.getTime())};
		
		// Set category
		if (iCategory == null) {
			iCategory = new OSDSpinnerItem();
			iCategory.nameColor = ITEM_NAME_COLOR;
			iCategory.valuesColor = ITEM_VALUE_COLOR;
			iCategory.setNameHorizontalWeight(0.4);
			iCategory.setValuesScrollable(true, 4000, 2000);
		}
		iCategory.name = LanbeTo.getMessage("osd.epgInfoWindow.category");
		iCategory.values = new String[] {epgProgramme.category == null ? "" : epgProgramme.category};
		
		// Set description
		if (iDescription == null) {
			iDescription = new OSDMultiLineItem();
			iDescription.textColor = ITEM_VALUE_COLOR;
			iDescription.lineHeight = 0.040375;
		}
		iDescription.text = epgProgramme.description;
		
		// Description must stay the last entry, because resetItemsBounds gives only the last item
		// DESCRIPTION_HEIGHT.
		OSDItem[] iEPGInfo = new OSDItem[5];
		iEPGInfo[0] = iChannel;
		iEPGInfo[1] = iStart;
		iEPGInfo[2] = iStop;
		iEPGInfo[3] = iCategory;
		iEPGInfo[4] = iDescription;
		
		setItems(iEPGInfo);
	}
	
	/**
	 * Resets window size and position to its initial values.<br>
	 * Changes height of the last items - EPG programme description.
	 */
	@Override
	public void resetItemsBounds() {
		int i;
		if(osdItems != null) {
			for(i = 0; i < osdItems.length; i++) {
				// Rows stack under the title at i * itemHeight. With 5 items the description
				// starts 4 * itemHeight below the title and uses DESCRIPTION_HEIGHT in place of
				// itemHeight.
				osdItems[i].setItemBounds(windowLeftPos, windowTopPos + titleHeight + i * itemHeight, windowWidth, i == osdItems.length - 1 ? DESCRIPTION_HEIGHT : itemHeight);
			}
		}
	}
	
	/**
	 * Draws the EPG info window on the screen.<br>
	 * Switches user to the channels window when the fourth result value is positive.
	 * @param viScreen		the VolatileImage, where should be EPG info window drawed.
	 * @return				the result of the super drawWindow call
	 */
	@Override
	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		
		// Close EPG info window and show the channels window
		if (res != null && res[3] > 0) {
			osdScreen.closeEPGInfoWindowAndShowChannelsWindow();
		}
		
		return res;
	}
}

/*
 * Shows a list of channels, optionally filtered to one group title, with an EPG panel placed to
 * its right. setShowChannelsAndEPG and the group-cycling methods rebuild the visible items through
 * setChannelsOfSelectedGroup, which also hands the matching EPG entries to the EPG window.
 * findSelectedChannel then maps the current ChannelInfo to a row of that filtered list. drawWindow
 * paints the background, lets the base window draw and report input, keeps the EPG window's scroll
 * and selection in step, and acts on title-button codes. The base window's selected row indexes
 * the filtered list, so getSelectedChannel converts it back into an index into the full channel
 * list.
 */
package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonedListItem;
import player.osdlib.items.OSDListItem;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

public class OSDChannelsWindow extends OSDWindow {
	/**
	 * Left null for the base window; drawWindow fills the background itself with
	 * OSDScreen.WINDOW_BG_COLOR.
	 */
	private static Color CHANNELS_WINDOW_BG_COLOR = null;
	private static Color CHANNELS_WINDOW_TITLE_COLOR = Color.WHITE;
	private static Color CHANNELS_WINDOW_TITLE_BG_COLOR = new Color(128, 128, 128, 80);
	private static Color CHANNELS_WINDOW_CHANNEL_COLOR = Color.WHITE;
	private static Color CHANNELS_WINDOW_LOST_CHANNEL_COLOR = new Color(255, 115, 115);
	private static Color CHANNELS_WINDOW_SELECTED_CHANNEL_BG_COLOR = new Color(0, 200, 220, 200);
	private static Color CHANNELS_WINDOW_MOUSE_ROLLOVER_CHANNEL_BG_COLOR = new Color(0, 200, 220, 60);
	private ArrayList<ChannelInfo> alShowChannels = null;
	/**
	 * Row index within the filtered list; set to -1 while searching to mean not found.
	 */
	private int selectedChannelNum = 0;
	/**
	 * Group title used to filter the list; null means every channel is shown.
	 */
	private String selectedGroup = null;
	/**
	 * Distinct non-null group titles in order of first appearance, rebuilt on each call to
	 * setChannelsOfSelectedGroup.
	 */
	private String[] groupsStr = null;
	private ChannelInfo selectedChannelInfo = null;
	private OSDEPGWindow osdEPGWindow = null;
	/**
	 * Full EPG list; an entry belongs to a channel when its id equals the channel's tvgId.
	 */
	ArrayList<EPGChannelInfo> alShowEPG = null;
	/**
	 * When true, the EPG panel is drawn and the background is widened to cover it.
	 */
	private boolean epgSelected = false;
	OSDButtonedListItem channelsTitle = null;
	/**
	 * Reused on every frame instead of being allocated in each drawWindow call.
	 */
	private Rectangle2D.Double rect2dWindow = new Rectangle2D.Double();
	
	public OSDChannelsWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight){
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, CHANNELS_WINDOW_BG_COLOR, CHANNELS_WINDOW_SELECTED_CHANNEL_BG_COLOR, CHANNELS_WINDOW_MOUSE_ROLLOVER_CHANNEL_BG_COLOR);
		// The EPG window starts at the list's right edge and takes the rest of the width up to
		// 1.0, e.g. left 0.05 and width 0.3 give an EPG window at 0.35 with width 0.65.
		osdEPGWindow = new OSDEPGWindow(osdScreen, this, windowLeftPos+windowWidth, windowTopPos, 1.0-windowLeftPos-windowWidth, windowHeight);
	}

	public boolean setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight){
		boolean setted = super.setBounds(windowLeftPos, windowTopPos, windowWidth, windowHeight);
		// Keeps the EPG window next to the list; only the base window's result is returned.
		osdEPGWindow.setBounds(windowLeftPos+windowWidth, windowTopPos, 1.0-windowLeftPos-windowWidth, windowHeight);
		return setted;
	}

	/**
	 * The groups and items must be rebuilt from the new list before the selected channel is looked
	 * up in them.
	 */
	public void setShowChannelsAndEPG(ArrayList<ChannelInfo> alShowChannels, ArrayList<EPGChannelInfo> alShowEPG){
		this.alShowChannels = alShowChannels;
		this.alShowEPG = alShowEPG;
		setChannelsOfSelectedGroup();
		findSelectedChannel();
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	/**
	 * Builds a list parallel to alChannelInfo: slot i holds the first EPG entry whose id equals
	 * channel i's tvgId, or null if there is none or tvgId is null. If either list is null, a null
	 * EPG list is passed on.
	 */
	private void setEPGWindowProgrammes(ArrayList<ChannelInfo> alChannelInfo){
		ArrayList<EPGChannelInfo> alEPG = null;
		if(alShowEPG!=null && alChannelInfo!=null){
			alEPG = new ArrayList<EPGChannelInfo>();
			for(int i=0;i<alChannelInfo.size();i++){
				EPGChannelInfo epgChannelInfo = null;
				if(alChannelInfo.get(i).tvgId != null){
					for(int j=0;j<alShowEPG.size();j++){
						if(alChannelInfo.get(i).tvgId.equals(alShowEPG.get(j).id)){
							epgChannelInfo = alShowEPG.get(j);
							break;
						}
					}
				}
				alEPG.add(epgChannelInfo);
			}
		}
		osdEPGWindow.setEPG(alEPG, alChannelInfo);
	}

	public void setEPGNowShiftTask(int epgNowShiftTask){
		osdEPGWindow.setNowShiftTask(epgNowShiftTask);
	}

	/**
	 * Only issues TASK_NOW_ITEM when the EPG view has been shifted, so repeated calls change
	 * nothing.
	 */
	public void resetEPGNowShift(){
		if(osdEPGWindow.isNowShifted()){
			osdEPGWindow.setNowShiftTask(OSDEPGWindow.TASK_NOW_ITEM);
		}
	}

	public void setSelectedChannel(ChannelInfo channelInfo){
		this.selectedChannelInfo = channelInfo;
		findSelectedChannel();
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	/**
	 * Searches the current group first. If the channel is not in it, it falls back to all channels
	 * and searches again. If it is still missing and there are rows, it selects row 0. With no
	 * rows, -1 is passed on.
	 */
	private void findSelectedChannel(){
		findSelectedChannelInSelectedGroup();
		if(selectedChannelNum == -1){
			setDefaultGroup();
			findSelectedChannelInSelectedGroup();
		}
		if(selectedChannelNum == -1 && osdItems != null && osdItems.length > 0){
			selectedChannelNum = 0;
		}
		setSelectedItemNum(selectedChannelNum);
	}

	private void setDefaultGroup(){
		this.selectedGroup = null;
		setChannelsOfSelectedGroup();
	}

	/**
	 * num counts group members up to and including position i, so at a match it is the channel's
	 * row within the group. Example: group "News" and list [A(News), B(Sport), C(News)]; selecting
	 * C gives num 1. A channel that belongs to another group yields -1.
	 */
	private void findSelectedChannelInSelectedGroup(){
		selectedChannelNum = -1;
		if(selectedChannelInfo == null){
			return;
		}
		if(alShowChannels!=null){
			int num = -1;
			for(int i=0;i<alShowChannels.size();i++){
				if(selectedGroup!=null && selectedGroup.equals(alShowChannels.get(i).groupTitle)){
					num++;
				}
				if(alShowChannels.get(i).equals(selectedChannelInfo)){
					if(selectedGroup == null){
						selectedChannelNum = i;
					}else if(selectedGroup.equals(alShowChannels.get(i).groupTitle)){
						selectedChannelNum = num;
					}else{
						selectedChannelNum = -1;
					}
					break;
				}
			}
		}
	}

	/**
	 * Inverse of the search above: turns a filtered row into an index into alShowChannels. With
	 * the same example, row 1 gives index 2. A row past the last group member gives 0, and a
	 * negative row is returned unchanged.
	 */
	private int getSelectedChannelNumInSelectedGroup(){
		if(selectedGroup != null){
			if(getSelectedItemNum() >= 0){
				int num = -1;
				for(int i=0;i<alShowChannels.size();i++){
					if(selectedGroup.equals(alShowChannels.get(i).groupTitle)){
						num++;
					}
					if(num == getSelectedItemNum()){
						return i;
					}
				}
				return 0;
			}else{
				return getSelectedItemNum();
			}
		}else{
			return getSelectedItemNum();
		}
	}

	/**
	 * Dereferences alShowChannels without a check, so it must be set first. Resets
	 * selectedChannelNum to 0; callers that need the real row run findSelectedChannel afterwards.
	 */
	private void setChannelsOfSelectedGroup(){
		ArrayList<OSDListItem> alChannelsTmp = new ArrayList<OSDListItem>();
		ArrayList<String> alGroupsTmp = new ArrayList<String>();
		for(int i=0;i<alShowChannels.size();i++){
			if(alShowChannels.get(i).groupTitle != null){
				if(!alGroupsTmp.contains(alShowChannels.get(i).groupTitle)){
					alGroupsTmp.add(alShowChannels.get(i).groupTitle);
				}
			}
		}
		groupsStr = alGroupsTmp.toArray(new String[0]);
		// A group that no longer exists falls back to all channels. A null selection stays null
		// because the list holds no nulls.
		if(!alGroupsTmp.contains(this.selectedGroup)){
			this.selectedGroup = null;
		}
		ArrayList<ChannelInfo> alChannelInfoTmp = new ArrayList<ChannelInfo>();
		for(int i=0;i<alShowChannels.size();i++){
			if(selectedGroup == null){
				alChannelsTmp.add(createItem(alShowChannels.get(i)));
				alChannelInfoTmp.add(alShowChannels.get(i));
			}else if(selectedGroup.equals(alShowChannels.get(i).groupTitle)){
				alChannelsTmp.add(createItem(alShowChannels.get(i)));
				alChannelInfoTmp.add(alShowChannels.get(i));
			}
		}
		// One title item is created and reused, so its EPG toggle state survives group changes.
		if(channelsTitle == null){
			channelsTitle = new OSDButtonedListItem();
			channelsTitle.bgColor = CHANNELS_WINDOW_TITLE_BG_COLOR;
			channelsTitle.nameColor = CHANNELS_WINDOW_TITLE_COLOR;
			channelsTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
			channelsTitle.setAdditionalButtonMode(OSDButtonedListItem.EPG_ADDITIONAL_BUTTON);
		}
		channelsTitle.name = selectedGroup==null ? LanbeTo.getMessage("osd.channelsWindow.allChannels") : selectedGroup; 
		setTitle(channelsTitle);
		setItems(alChannelsTmp.toArray(new OSDListItem[0]));
		selectedChannelNum = 0;
		setEPGWindowProgrammes(alChannelInfoTmp);
	}

	private OSDListItem createItem(ChannelInfo channelInfo){
		OSDListItem item = new OSDListItem();
		// The xbmcName takes precedence over name; lost channels are drawn in the reddish colour.
		item.name = channelInfo.xbmcName!=null ? channelInfo.xbmcName : channelInfo.name;
		item.nameColor = CHANNELS_WINDOW_CHANNEL_COLOR;
		item.icon = channelInfo.biLogo;
		item.drawEmptyIcon = true;
		if(channelInfo.lost){
			item.nameColor = CHANNELS_WINDOW_LOST_CHANNEL_COLOR; 
		}
		return item;
	}

	/**
	 * Cycles all channels → first group → … → last group → all channels.
	 */
	public void selectNextGroup(){
		if(alShowChannels == null){
			return;
		}
		int selGroupNum = -1;
		if(selectedGroup != null){
			for(int i=0;i<groupsStr.length;i++){
				if(selectedGroup.equals(groupsStr[i])){
					selGroupNum = i;
					break;
				}
			}
			// Moves from the found index to the next one; going past the last group wraps to -1,
			// which means all channels.
			selGroupNum++;
			if(selGroupNum >= groupsStr.length){
				selGroupNum = -1;
			}
		}else if(groupsStr.length>0){
			selGroupNum = 0;
		}else{
			selGroupNum = -1;
		}
		if(selGroupNum == -1){
			selectedGroup = null;
		}else{
			selectedGroup = groupsStr[selGroupNum];
		}
		setChannelsOfSelectedGroup();
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	/**
	 * Same cycle as selectNextGroup in reverse: all channels → last group → … → first group → all
	 * channels.
	 */
	public void selectPreviousGroup(){
		if(alShowChannels == null){
			return;
		}
		int selGroupNum = -1;
		if(selectedGroup != null){
			for(int i=0;i<groupsStr.length;i++){
				if(selectedGroup.equals(groupsStr[i])){
					selGroupNum = i;
					break;
				}
			}
			selGroupNum--;
			if(selGroupNum < 0){
				selGroupNum = -1;
			}
		}else if(groupsStr.length>0){
			selGroupNum = groupsStr.length-1;
		}else{
			selGroupNum = -1;
		}
		if(selGroupNum == -1){
			selectedGroup = null;
		}else{
			selectedGroup = groupsStr[selGroupNum];
		}
		setChannelsOfSelectedGroup();
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	public ChannelInfo getSelectedChannel(){
		if(alShowChannels == null || alShowChannels.size() == 0){
			return null;
		}
		// The base window's row is converted to an index into the full list before lookup.
		return alShowChannels.get(getSelectedChannelNumInSelectedGroup());
	}

	public void setShowTitleButtonsTimeout(int timeout){
		if(this.osdTitle != null && this.osdTitle instanceof OSDButtonedListItem){
			((OSDButtonedListItem)this.osdTitle).setShowButtonsTimeout(timeout);
		}
	}
	
	public void setShowEPGTitleButtonsTimeout(int timeout){
		this.osdEPGWindow.setShowTitleButtonsTimeout(timeout);
	}
	
	/**
	 * Assumes osdTitle is the OSDButtonedListItem built in setChannelsOfSelectedGroup.
	 */
	public void cycleEPGSelected(){
		if(osdTitle == null){
			return;
		}
		epgSelected = !epgSelected;
		((OSDButtonedListItem)osdTitle).setAdditionalSelected(epgSelected);
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	public void setEPGSelected(boolean epgSelected){
		if(osdTitle == null){
			return;
		}
		this.epgSelected = epgSelected;
		((OSDButtonedListItem)osdTitle).setAdditionalSelected(epgSelected);
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	public void setShowWindow(int timeout){
		super.setShowWindow(timeout);
		if(epgSelected){
			resetEPGNowShift();
		}
	}

	/**
	 * Same as setShowWindow(int) but lets the caller keep the current EPG time shift.
	 */
	public void setShowWindow(int timeout, boolean resetEPGNowShift){
		super.setShowWindow(timeout);
		if(epgSelected && resetEPGNowShift){
			resetEPGNowShift();
		}
	}

	public boolean isEPGSelected(){
		return epgSelected;
	}
	
	public EPGProgramme getSelectedEPGProgramme(){
		if(osdEPGWindow != null){
			return osdEPGWindow.getSelectedEPGProgramme();
		}else{
			return null;
		}
	}
	
	public int[] drawWindow(VolatileImage viScreen){
		if(isNeedToShow()){
			Graphics2D g = viScreen.createGraphics();
			if(OSDScreen.renderPriorityQuality){
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			}else{
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			}
			if(alpha < 1.0f){
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
				g.setComposite(ac);
			}
			if(!epgSelected){
				// With EPG shown, the background runs from the list's left edge to the screen's
				// right edge, e.g. left 0.05 on a 1920-pixel screen gives x 96 and width 1824.
				rect2dWindow.setRect(windowLeftPos*viScreen.getWidth(), windowTopPos*viScreen.getHeight(), windowWidth*viScreen.getWidth(), windowHeight*viScreen.getHeight());
			}else{
				rect2dWindow.setRect(windowLeftPos*viScreen.getWidth(), windowTopPos*viScreen.getHeight(), (1.0-windowLeftPos)*viScreen.getWidth(), windowHeight*viScreen.getHeight());
			}
			g.setColor(OSDScreen.WINDOW_BG_COLOR);
			g.fill(rect2dWindow);
			// Disposed before the base window draws on the same image.
			g.dispose();
		}
		int res[] = super.drawWindow(viScreen);
		if(epgSelected && isNeedToShow()){
			// The EPG rows copy the list's scroll offset and selected row so both panels stay
			// aligned.
			osdEPGWindow.setScrollOffset(getScrollOffset());
			osdEPGWindow.setSelectedItemNum(getSelectedItemNum());
			osdEPGWindow.drawWindow(viScreen);
		}
		// res[0] is a row to highlight, res[1] a row that was activated and is reported to the
		// screen, and res[2] a title-button code.
		if(res!=null){
			if(res[0] >= 0){
				setSelectedItemNum(res[0]);
			}
			if(res[1] >= 0){
				setSelectedItemNum(res[1]);
				osdScreen.itemSelected();
			}
			// title button codes: above 300 toggles EPG, above 200 is right, above 100 is left
			if(res[2] > 300){
				// The EPG flag is read back from the title item, which has already flipped its own
				// toggle state.
				epgSelected = ((OSDButtonedListItem)osdTitle).isAdditionalSelected();
				if(epgSelected){
					resetEPGNowShift();
				}
			}else if(res[2] > 200){
				osdScreen.rightSelected();
			}else if(res[2] > 100){
				osdScreen.leftSelected();
			}
		}
		return res;
	}
}

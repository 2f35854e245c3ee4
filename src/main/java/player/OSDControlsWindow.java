/*
 * Builds a horizontal bar of eight image buttons and, while the info bar is hidden, draws a
 * playback timeline to the right of the last button. Button positions and widths are measured
 * relative to screen height, so drawWindow converts the last button's bounds to width fractions
 * before placing the timeline. Each frame, drawWindow switches the first button between play and
 * pause images based on the screen's state, lets the base window draw and report clicks, and maps
 * the clicked index to an OSDScreen action. The order of the items array is therefore the action
 * mapping.
 */
package player;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import player.osdlib.OSDImage;
import player.osdlib.OSDItem;
import player.osdlib.OSDListWindow;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDButtonItem;

public class OSDControlsWindow extends OSDWindow {
	private static Color CONTROLS_WINDOW_BG_COLOR = new Color(32, 32, 32, 160);
	private static Color SELECTED_BUTTON_BG_COLOR = null;
	private static Color BUTTON_BG_COLOR = new Color(0, 200, 220, 60);
	/**
	 * The timeline's height and gaps are screen fractions; the gaps are scaled by height/width in
	 * drawWindow.
	 */
	private double TIMELINE_HEIGHT = 0.026;
	private double TIMELINE_LEFT_GAP = 0.008;
	private double TIMELINE_RIGHT_GAP = 0.012;
	private BufferedImage biPlay = null;
	private BufferedImage biPause = null;
	private BufferedImage biStop = null;
	private BufferedImage biList = null;
	private BufferedImage biSource = null;
	private BufferedImage biInfo = null;
	private BufferedImage biOptions = null;
	private BufferedImage biUpdate = null;
	private BufferedImage biSettings = null;

	public OSDControlsWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight){
		super(osdScreen, 2, windowLeftPos, windowTopPos, windowWidth, windowHeight, CONTROLS_WINDOW_BG_COLOR, SELECTED_BUTTON_BG_COLOR, OSDListWindow.MOUSE_ROLLOVER_ITEM_BG_COLOR);
		setItemsBounds(0.05, 0.05, new double[]{0.004, 0.004, 0.004, 0.004});
		setMousePressedBgColor(OSDListWindow.MOUSE_PRESSED_ITEM_BG_COLOR);
		setWidthRelativeToHeight(true);
		setLeftPosRelativeToHeight(true);
		// If a read throws IOException, the remaining images stay null and the buttons are still
		// built.
		try{
			biPlay = ImageIO.read(getClass().getResource("/images/controls/play.png"));
			biPause = ImageIO.read(getClass().getResource("/images/controls/pause.png"));
			biStop = ImageIO.read(getClass().getResource("/images/controls/stop.png"));
			biList = ImageIO.read(getClass().getResource("/images/controls/list.png"));
			biSource = ImageIO.read(getClass().getResource("/images/controls/source.png"));
			biInfo = ImageIO.read(getClass().getResource("/images/controls/infoDialog.png"));
			biOptions = ImageIO.read(getClass().getResource("/images/controls/videoOptions.png"));
			biUpdate = ImageIO.read(getClass().getResource("/images/controls/update.png"));
			biSettings = ImageIO.read(getClass().getResource("/images/controls/settingsMode.png"));
		} catch (IOException e){
			System.err.println("Can't load controls bar images");
		}
		OSDButtonItem iPlay = new OSDButtonItem();
		iPlay.image = biPlay;
		iPlay.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		// pads[1] shifts a button right and pads[3] widens it; play uses a larger left pad than
		// the others.
		iPlay.pads = new double[]{0, 0.005, 0, 0};
		iPlay.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iStop = new OSDButtonItem();
		iStop.image = biStop;
		iStop.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iStop.pads = new double[]{0, 0.001, 0, 0};
		iStop.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iList = new OSDButtonItem();
		iList.image = biList;
		iList.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iList.pads = new double[]{0, 0.001, 0, 0};
		iList.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iSource = new OSDButtonItem();
		iSource.image = biSource;
		iSource.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iSource.pads = new double[]{0, 0.001, 0, 0};
		iSource.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iInfo = new OSDButtonItem();
		iInfo.image = biInfo;
		iInfo.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iInfo.pads = new double[]{0, 0.001, 0, 0};
		iInfo.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iOptions = new OSDButtonItem();
		iOptions.image = biOptions;
		iOptions.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iOptions.pads = new double[]{0, 0.001, 0, 0};
		iOptions.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iUpdate = new OSDButtonItem();
		iUpdate.image = biUpdate;
		iUpdate.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iUpdate.pads = new double[]{0, 0.001, 0, 0};
		iUpdate.bgColor = BUTTON_BG_COLOR;
		OSDButtonItem iSettings = new OSDButtonItem();
		iSettings.image = biSettings;
		iSettings.imageAlignment = OSDImage.HORIZONTAL_CENTER_ALIGNMENT;
		iSettings.pads = new double[]{0, 0.001, 0, 0};
		iSettings.bgColor = BUTTON_BG_COLOR;
		// The index of each button is what drawWindow maps to an action: 0 play/pause, 1 stop, 2
		// list, 3 source, 4 info, 5 video options, 6 update, 7 settings.
		OSDItem osdItems[] = new OSDItem[8];
		osdItems[0] = iPlay;
		osdItems[1] = iStop;
		osdItems[2] = iList;
		osdItems[3] = iSource;
		osdItems[4] = iInfo;
		osdItems[5] = iOptions;
		osdItems[6] = iUpdate;
		osdItems[7] = iSettings;
		setItems(osdItems);
		// Must follow setItems, since it lays out the items just set.
		resetItemsBounds();
	}

	public boolean setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight){
		boolean setted = super.setBounds(windowLeftPos, windowTopPos, windowWidth, windowHeight);
		if(setted){
			resetItemsBounds();
		}
		return setted;
	}

	/**
	 * Button i is placed at window left + i*itemWidth + all earlier buttons' pads[1]+pads[3] + its
	 * own pads[1], with width itemWidth + pads[3]. Example: play sits at left+0.005 and stop at
	 * left+itemWidth+0.005+0.001. Every item must be an OSDButtonItem for the casts.
	 */
	public void resetItemsBounds(){
		if(osdItems != null){
			double hPads = 0;
			for(int i=0;i<osdItems.length;i++){
				osdItems[i].setItemBounds(windowLeftPos+i*itemWidth+hPads+((OSDButtonItem)osdItems[i]).pads[1], windowTopPos, itemWidth+((OSDButtonItem)osdItems[i]).pads[3], itemHeight);
				hPads += ((OSDButtonItem)osdItems[i]).pads[1]+((OSDButtonItem)osdItems[i]).pads[3];
			}
		}
	}
	
	public int[] drawWindow(VolatileImage viScreen, OSDInfoBar osdInfoBar){
		// The image is swapped, and updateItem called, only when the needed image differs from the
		// current one.
		if(osdScreen.isPlaying() && !osdScreen.isPaused() && osdItems!=null){
			if(((OSDButtonItem)osdItems[0]).image != biPause){
				((OSDButtonItem)osdItems[0]).image = biPause;
				((OSDButtonItem)osdItems[0]).updateItem();
			}
		}else if(((OSDButtonItem)osdItems[0]).image != biPlay){
			((OSDButtonItem)osdItems[0]).image = biPlay;
			((OSDButtonItem)osdItems[0]).updateItem();
		}
		int res[] = super.drawWindow(viScreen);
		if(res!=null){
			// Either a highlight or an activation at an index triggers that index's action.
			if(res[0]==0 || res[1]==0){
				// While playing, the play/pause button calls pause; otherwise it reports
				// itemSelected.
				if(osdScreen.isPlaying()){
					osdScreen.pause();
				}else{
					osdScreen.itemSelected();
				}
			}
			if(res[0]==1 || res[1]==1){
				osdScreen.stopGraphAndSource(OSDStatus.NO_STATUS, true);
			}
			if(res[0]==2 || res[1]==2){
				osdScreen.showHideMediaList();
			}
			if(res[0]==3 || res[1]==3){
				osdScreen.cycleSourceMode();
			}
			if(res[0]==4 || res[1]==4){
				osdScreen.cycleShowHideInfo();
			}
			if(res[0]==5 || res[1]==5){
				osdScreen.showVideoOptions();
			}
			if(res[0]==6 || res[1]==6){
				osdScreen.downloadPlaylists();
			}
			if(res[0]==7 || res[1]==7){
				osdScreen.setLanbeToGUIMode(1);
			}
			// Keeps the bar visible for 3000 more while the pointer is over it.
			if(rect2d.contains(MouseState.x, MouseState.y)){
				setShowWindow(3000);
			}
		}
		// The timeline is drawn only while this bar is shown and the info bar is hidden.
		if(osdInfoBar!=null && isNeedToShow() && !osdInfoBar.isNeedToShow()){
			double itemBounds[] = osdItems[osdItems.length-1].getItemBounds();
			if(osdItems[osdItems.length-1].isLeftPosRelativeToHeight()){
				// Converts a height-relative x to a width fraction, e.g. 0.5 on 1920x1080 becomes
				// 0.5*1080/1920 = 0.28125.
				itemBounds[0] = itemBounds[0]*(double)viScreen.getHeight() / (double)viScreen.getWidth();
			}
			itemBounds[0] += TIMELINE_LEFT_GAP*(double)viScreen.getHeight() / (double)viScreen.getWidth();
			if(osdItems[osdItems.length-1].isWidthRelativeToHeight()){
				itemBounds[2] = itemBounds[2]*(double)viScreen.getHeight() / (double)viScreen.getWidth();
			}
			// The timeline starts at the last button's right edge plus the left gap, is vertically
			// centred at top+(windowHeight-0.026)/2, and ends at the window's right edge, also
			// converted by height/width, minus the right gap.
			osdInfoBar.drawTimeline(viScreen, itemBounds[0]+itemBounds[2], windowTopPos+(windowHeight-TIMELINE_HEIGHT)/2, (windowLeftPos+windowWidth)*(double)viScreen.getHeight() / (double)viScreen.getWidth()-(itemBounds[0]+itemBounds[2]+TIMELINE_RIGHT_GAP*(double)viScreen.getHeight() / (double)viScreen.getWidth()), TIMELINE_HEIGHT, true, alpha);
		}
		return res;
	}
}

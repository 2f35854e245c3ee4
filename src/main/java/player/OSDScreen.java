package player;

import de.humatic.dsj.DSFiltergraph;
import de.humatic.dsj.com.IAMStreamSelect;
import de.humatic.dsj.src.Source;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ServiceLoader;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;
import lanbeto.Properties;

import player.osdlib.OSDItem;
import player.osdlib.OSDListWindow;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDMultiLineItem;
import player.osdlib.items.OSDSpinnerItem;
import player.plugin.Plugin;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

/**
 * The father canvas of all OSD windows. Draws the picture of the playing graph and then the OSD
 * into its own VolatileImage on every timer tick, and turns mouse and keys into OSD actions.<br>
 * Source modes: 1 - channels, 2 - files, 3 and up - one for each plugin found by ServiceLoader.
 */
public class OSDScreen extends Canvas {
	
	/**
	 * This is static and is set from the properties in setProperties.
	 */
	public static boolean renderPriorityQuality = true;
	
	static final Color WINDOW_BG_COLOR = new Color(32, 32, 32, 160);
	
	/**
	 * Index 0 is the default, stored in a channel as null.
	 */
	public static final String[] deintModes = {"Default", "On", "Smooth", "Off"};
	public static final String[] aspectRatios = {"Default", "4:3", "16:9", "16:10", "2.35:1"};
	public static final String[] zoomModes = {"Default", "Normal", "Zoom", "Fit width"};
	
	// redraw period in milliseconds
	private static final int FRAME_TIMEOUT = 40;
	
	// time in milliseconds the volume and the controls bar stay shown
	private static final int VOLUME_TIMEOUT = 2000;
	private static final int CONTROLS_TIMEOUT = 3000;
	private static final int TITLE_BUTTONS_TIMEOUT = 3000;
	
	// the controls bar lies just above the info bar
	private static final double CONTROLS_TOP = 0.7;
	private static final double CONTROLS_HEIGHT = 0.05;
	
	DSFiltergraph graph = null;
	IAMStreamSelect iss = null;
	String[] mediaAudioTracks = null;
	HashMap<String, String[]> hmPlayedURLs = null;
	
	private Display display = null;
	private Properties props = null;
	private PropertyChangeListener propertyChangeListener = null;
	
	private VolatileImage viScreen = null;
	
	private OSDChannelsWindow osdChannelsWindow = null;
	private OSDEPGInfoWindow osdEPGInfoWindow = null;
	private OSDFilesWindow osdFilesWindow = null;
	private OSDPluginWindow osdPluginWindow = null;
	private OSDOptionsWindow osdOptionsWindow = null;
	private OSDControlsWindow osdControlsWindow = null;
	private OSDListWindow osdBandwidthWindow = null;
	private OSDWindow osdNotificationWindow = null;
	private OSDInfoBar osdInfoBar = null;
	private OSDVolume osdVolume = null;
	private OSDSplash osdSplash = null;
	
	private OSDSpinnerItem iDeintMode = null;
	private OSDSpinnerItem iAspectRatio = null;
	private OSDSpinnerItem iZoomMode = null;
	private OSDSpinnerItem iAudioTrack = null;
	
	private ArrayList<Plugin> alPlugins = new ArrayList<Plugin>();
	
	private volatile int sourceMode = 1;
	private boolean channelsSet = false;
	
	// channel of the current playback, null while a file plays
	private ChannelInfo selectedChannel = null;
	
	// options of the current playback, indices into deintModes, aspectRatios, zoomModes and mediaAudioTracks
	private int deintModeIdx = 0;
	private int aspectRatioIdx = 0;
	private int zoomModeIdx = 0;
	private int audioTrackIdx = 0;
	
	private boolean paused = false;
	private float volume = 1.0f;
	private boolean mute = false;
	
	// source and channel of a stream waiting for the bandwidth choice
	private Source preflightSource = null;
	private ChannelInfo preflightChannel = null;
	private String[] bandwidths = null;
	
	// played URLs id of the file being started and of the file playing
	private String nextPlayedURLId = null;
	private String playedURLId = null;
	
	private JFrame jfFullScreen = null;
	private Container fullScreenParent = null;
	
	/**
	 * @param display		display which holds this screen
	 * @param showSplash	true - show the splash after setSplashStart
	 */
	OSDScreen(Display display, boolean showSplash) {
		this.display = display;
		
		setBackground(Color.black);
		
		// PlayedURLs.load may give null. An empty map keeps get and put in playFile and
		// stopGraphAndSource working.
		hmPlayedURLs = PlayedURLs.load();
		if (hmPlayedURLs == null) {
			hmPlayedURLs = new HashMap<String, String[]>();
		}
		
		// The order in which ServiceLoader yields plugins fixes their source mode numbers: the
		// first one found is mode 3.
		for (Plugin plugin : ServiceLoader.load(Plugin.class)) {
			alPlugins.add(plugin);
		}
		
		osdChannelsWindow = new OSDChannelsWindow(this, 0, 0.0625, 0.4, 0.625);
		osdChannelsWindow.setShowVerticalScrollBar(true);
		// -1 hides a window. Callers use 0 to show it and a positive time in milliseconds for a
		// timed show.
		osdChannelsWindow.setShowWindow(-1);
		
		osdEPGInfoWindow = new OSDEPGInfoWindow(this, 0.2, 0.125, 0.6, 0.5);
		
		osdFilesWindow = new OSDFilesWindow(this, 0, 0.0625, 0.5, 0.625);
		osdFilesWindow.setShowVerticalScrollBar(true);
		osdFilesWindow.setShowWindow(-1);
		
		osdPluginWindow = new OSDPluginWindow(this, 0, 0.0625, 0.4, 0.625);
		osdPluginWindow.setShowVerticalScrollBar(true);
		osdPluginWindow.setShowWindow(-1);
		
		osdOptionsWindow = new OSDOptionsWindow(this, 0.25, 0.125, 0.5, 0.3125);
		osdOptionsWindow.setShowWindow(-1);
		
		// drawScreen resets the width to the canvas width over its height whenever it rebuilds the
		// buffer; 1920x1080 gives about 1.78.
		osdControlsWindow = new OSDControlsWindow(this, 0, CONTROLS_TOP, 1, CONTROLS_HEIGHT);
		osdControlsWindow.setShowWindow(-1);
		
		osdBandwidthWindow = new OSDListWindow(this, 0.3, 0.125, 0.4, 0.0625);
		osdBandwidthWindow.setShowWindow(-1);
		
		osdNotificationWindow = new OSDWindow(this, 0.6, 0.0625, 0.38, 0.0625, WINDOW_BG_COLOR, null, null);
		osdNotificationWindow.setShowWindow(-1);
		
		osdInfoBar = new OSDInfoBar(this);
		osdVolume = new OSDVolume(volume, mute);
		
		if (showSplash) {
			osdSplash = new OSDSplash(0.1, 0.1, 0.8, 0.8, true);
			osdSplash.setTimeouts(500, 1500, 500);
		}
		
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				MouseState.x = e.getX();
				MouseState.y = e.getY();
				// Any mouse movement shows the controls bar for another 3 seconds.
				osdControlsWindow.setShowWindow(CONTROLS_TIMEOUT);
			}
			
			public void mouseDragged(MouseEvent e) {
				MouseState.x = e.getX();
				MouseState.y = e.getY();
				MouseState.draggedX = e.getX();
				MouseState.draggedY = e.getY();
			}
			
			public void mousePressed(MouseEvent e) {
				// Clicking takes the focus so that key presses reach this canvas.
				requestFocus();
				MouseState.pressedX = e.getX();
				MouseState.pressedY = e.getY();
			}
			
			public void mouseReleased(MouseEvent e) {
				// -1 marks that no press or drag is in progress.
				MouseState.pressedX = -1;
				MouseState.pressedY = -1;
				MouseState.draggedX = -1;
				MouseState.draggedY = -1;
			}
			
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					MouseState.x = e.getX();
					MouseState.y = e.getY();
					// The click count is kept, so a double click gives 2. drawScreen resets it
					// after each frame.
					MouseState.leftClicked = e.getClickCount();
				}
			}
			
			public void mouseWheelMoved(MouseWheelEvent e) {
				// notches add up until the next frame handles them
				MouseState.wheelRotation += e.getWheelRotation();
			}
		};
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
		addMouseWheelListener(mouseAdapter);
		
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				keyPressedOSD(e.getKeyCode());
			}
		});
		
		// javax.swing.Timer fires on the event dispatch thread, so drawing, keys and mouse
		// handling all run on one thread. A tick every 40 ms is 25 frames per second.
		new Timer(FRAME_TIMEOUT, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				drawScreen();
			}
		}).start();
	}
	
	/**
	 * Keys of the screen:<br>
	 * Up/Down, PageUp/PageDown - move in the open window (open the list if none is open), Enter - choose,
	 * Left/Right - group, folder history or plugin page, [ and ] - earlier and later EPG,
	 * L - list, S - source, E - EPG (plugin info), I - info bar (EPG programme info while the channel list shows EPG),
	 * O - options, Space - pause, X - stop, + and - - volume, M - mute, F - fullscreen,
	 * Escape - close the OSD windows and leave fullscreen.
	 */
	private void keyPressedOSD(int keyCode) {
		OSDWindow osdWindow = getActiveWindow();
		switch (keyCode) {
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_PAGE_UP:
		case KeyEvent.VK_PAGE_DOWN:
			// getActiveWindow returns the bandwidth or options window only while it is shown. A
			// hidden active window is therefore always the media list, which these keys open
			// instead of moving in it.
			if (!osdWindow.isNeedToShow()) {
				showMediaList();
			} else if (keyCode == KeyEvent.VK_UP) {
				osdWindow.selectPreviousItem();
			} else if (keyCode == KeyEvent.VK_DOWN) {
				osdWindow.selectNextItem();
			} else if (keyCode == KeyEvent.VK_PAGE_UP) {
				osdWindow.selectItemOnPreviousPage();
			} else {
				osdWindow.selectItemOnNextPage();
			}
			break;
		case KeyEvent.VK_ENTER:
			itemSelected();
			break;
		case KeyEvent.VK_LEFT:
			leftSelected();
			break;
		case KeyEvent.VK_RIGHT:
			rightSelected();
			break;
		case KeyEvent.VK_OPEN_BRACKET:
			openBracketSelected();
			break;
		case KeyEvent.VK_CLOSE_BRACKET:
			closeBracketSelected();
			break;
		case KeyEvent.VK_L:
			showHideMediaList();
			break;
		case KeyEvent.VK_S:
			cycleSourceMode();
			break;
		case KeyEvent.VK_E:
			if (sourceMode == 1) {
				osdChannelsWindow.cycleEPGSelected();
			} else if (sourceMode > 2) {
				osdPluginWindow.cycleInfoSelected();
			}
			break;
		case KeyEvent.VK_I:
			if (sourceMode == 1 && osdChannelsWindow.isNeedToShow() && osdChannelsWindow.isEPGSelected()) {
				showEPGInfoWindow();
			} else {
				cycleShowHideInfo();
			}
			break;
		case KeyEvent.VK_O:
			showVideoOptions();
			break;
		case KeyEvent.VK_SPACE:
			pause();
			break;
		case KeyEvent.VK_X:
			stopGraphAndSource(OSDStatus.NO_STATUS, true);
			break;
		case KeyEvent.VK_ADD:
		case KeyEvent.VK_PLUS:
		case KeyEvent.VK_EQUALS:
			// Steps are 0.05, clamped to 0..1, and setVolume also clears mute.
			setVolume(Math.min(1.0f, volume + 0.05f));
			break;
		case KeyEvent.VK_SUBTRACT:
		case KeyEvent.VK_MINUS:
			setVolume(Math.max(0.0f, volume - 0.05f));
			break;
		case KeyEvent.VK_M:
			mute = !mute;
			osdVolume.setMute(mute, VOLUME_TIMEOUT);
			applyVolume();
			break;
		case KeyEvent.VK_F:
			display.cycleFullscreen();
			break;
		case KeyEvent.VK_ESCAPE:
			closeOSD();
			// leaveFullScreen uses jfFullScreen with no null check, so it is called only after
			// isFullScreen.
			if (isFullScreen()) {
				leaveFullScreen();
			}
			break;
		}
	}
	
	/**
	 * Draws one frame: picture, OSD windows, info bar, controls, volume, notification and splash.
	 */
	private void drawScreen() {
		// A hidden or zero-sized canvas has no buffer to draw into and nothing on screen to show
		// it.
		if (!isShowing() || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// The buffer is rebuilt on a size change and when it no longer fits the graphics
		// configuration, as after goFullScreen moves the canvas to another device.
		if (viScreen == null || viScreen.getWidth() != getWidth() || viScreen.getHeight() != getHeight()
				|| viScreen.validate(getGraphicsConfiguration()) == VolatileImage.IMAGE_INCOMPATIBLE) {
			viScreen = createVolatileImage(getWidth(), getHeight());
			// the controls bar is measured in screen heights, so its width follows the screen proportions
			osdControlsWindow.setBounds(0, CONTROLS_TOP, (double) getWidth() / getHeight(), CONTROLS_HEIGHT);
		}
		
		Graphics2D g = viScreen.createGraphics();
		g.setColor(Color.black);
		g.fillRect(0, 0, viScreen.getWidth(), viScreen.getHeight());
		drawPicture(g);
		g.dispose();
		
		// Only the list of the current source mode is drawn. The other lists keep their state
		// while hidden.
		if (sourceMode == 1) {
			osdChannelsWindow.drawWindow(viScreen);
			osdEPGInfoWindow.drawWindow(viScreen);
		} else if (sourceMode == 2) {
			osdFilesWindow.drawWindow(viScreen);
		} else {
			osdPluginWindow.drawWindow(viScreen);
		}
		// Later windows are drawn over earlier ones, so this order is the stacking order.
		osdOptionsWindow.drawWindow(viScreen);
		osdBandwidthWindow.drawWindow(viScreen);
		osdInfoBar.drawInfoBar(viScreen);
		osdControlsWindow.drawWindow(viScreen, osdInfoBar);
		osdVolume.drawVolume(viScreen);
		osdNotificationWindow.drawWindow(viScreen);
		// The splash is drawn last so it covers every other window.
		if (osdSplash != null) {
			osdSplash.drawSplash(viScreen);
		}
		
		// clicks and wheel steps are handled by the windows of this frame only
		MouseState.leftClicked = 0;
		MouseState.wheelRotation = 0;
		
		Graphics gScreen = getGraphics();
		gScreen.drawImage(viScreen, 0, 0, null);
		gScreen.dispose();
	}
	
	/**
	 * Draws the video frame centred, sized by the aspect ratio and zoom of the playback.
	 * SD media (lower than 650 lines, as in the info bar) are zoomed by Properties.zoomSDMedia.
	 */
	private void drawPicture(Graphics2D g) {
		// setGraph runs on the player thread, so the field is read once and the same graph is used
		// for the null check and for getImage.
		DSFiltergraph graph = this.graph;
		BufferedImage biFrame = graph == null ? null : graph.getImage();
		if (biFrame == null) {
			return;
		}
		int width = viScreen.getWidth();
		int height = viScreen.getHeight();
		
		// Without an option the frame's own pixel proportions are used. An option such as "16:9"
		// is split on ':' into 16 / 9 ≈ 1.78. "Default" has no colon, which is why index 0 is kept
		// out by the > 0 test.
		double aspectRatio = (double) biFrame.getWidth() / biFrame.getHeight();
		if (aspectRatioIdx > 0) {
			String[] ar = aspectRatios[aspectRatioIdx].split(":");
			aspectRatio = Double.parseDouble(ar[0]) / Double.parseDouble(ar[1]);
		}
		int zoomMode = zoomModeIdx;
		if (zoomMode == 0) {
			// Zoom mode 0 resolves to 3 (fit width) when props.fitWidth is set, otherwise to 1
			// (normal). Before setProperties, props is null and normal is used.
			zoomMode = props != null && props.fitWidth ? 3 : 1;
		}
		
		// normal: the whole picture inside the screen, zoom: the screen filled, fit width: full width
		double pictureWidth = width;
		double pictureHeight = width / aspectRatio;
		// On 1920x1080 at 4:3 the first guess is 1920x1440. Normal shrinks it to 1440x1080, while
		// zoom and fit width keep 1920x1440 and crop the top and bottom. At 2.35:1 the guess is
		// 1920x817: normal and fit width keep it, and zoom grows it to 2538x1080.
		if ((zoomMode == 1 && pictureHeight > height) || (zoomMode == 2 && pictureHeight < height)) {
			pictureHeight = height;
			pictureWidth = height * aspectRatio;
		}
		// The 650-line test uses the frame's own height. The factor is applied after aspect and
		// zoom to both sides, so the picture stays centred and may grow past the screen.
		if (props != null && biFrame.getHeight() < 650) {
			pictureWidth *= props.zoomSDMedia;
			pictureHeight *= props.zoomSDMedia;
		}
		
		if (renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		}
		// Offsets go negative when the picture is larger than the screen, so it is cropped equally
		// on both sides.
		g.drawImage(biFrame, (int) ((width - pictureWidth) / 2), (int) ((height - pictureHeight) / 2), (int) pictureWidth, (int) pictureHeight, null);
	}
	
	/**
	 * Rebuilds the screen buffer for the new size on the next frame.
	 */
	void initScreen() {
		viScreen = null;
	}
	
	void newFrame() {
		drawScreen();
	}
	
	/**
	 * @return the window keys act on: the bandwidth choice, the options or the list of the source mode
	 */
	private OSDWindow getActiveWindow() {
		if (osdBandwidthWindow.isNeedToShow()) {
			return osdBandwidthWindow;
		} else if (osdOptionsWindow.isNeedToShow()) {
			return osdOptionsWindow;
		}
		return getMediaListWindow();
	}
	
	private OSDWindow getMediaListWindow() {
		if (sourceMode == 1) {
			return osdChannelsWindow;
		} else if (sourceMode == 2) {
			return osdFilesWindow;
		}
		return osdPluginWindow;
	}
	
	private void showMediaList() {
		closeOSD();
		getMediaListWindow().setShowWindow(0);
	}
	
	void showHideMediaList() {
		if (getMediaListWindow().isNeedToShow()) {
			getMediaListWindow().setShowWindow(-1);
		} else {
			showMediaList();
		}
	}
	
	/**
	 * Chooses the selected item of the active window: a bandwidth, the next value of an option,
	 * or plays the selected channel, file or plugin item.
	 */
	public void itemSelected() {
		if (osdBandwidthWindow.isNeedToShow()) {
			int num = osdBandwidthWindow.getSelectedItemNum();
			osdBandwidthWindow.setShowWindow(-1);
			if (num >= 0) {
				// num is -1 when nothing is selected. bandwidths[num] must parse as an integer,
				// and the arrays given to showBandwidthWindow must have equal lengths.
				display.playStream(preflightChannel, Integer.parseInt(bandwidths[num]));
			}
		} else if (osdOptionsWindow.isNeedToShow()) {
			osdOptionsWindow.selectNextValue();
			optionChanged();
		} else if (osdEPGInfoWindow.isNeedToShow()) {
			closeEPGInfoWindowAndShowChannelsWindow();
		} else if (sourceMode == 1) {
			playSelectedChannel();
		} else if (sourceMode == 2) {
			OSDItem item = osdFilesWindow.getSelectedItem();
			if (item != null) {
				String filename = osdFilesWindow.getFolder() + ((OSDListItem) item).name;
				// The played URLs key is the hash of the full path, so the same path always maps
				// to the same entry.
				playFile(filename, ((OSDListItem) item).name, "" + filename.hashCode());
			}
		} else {
			OSDItem item = osdPluginWindow.getSelectedItem();
			if (item != null) {
				// For a plugin item the key is the hash of the shown name, not of the value that
				// is played.
				playFile(((OSDListItem) item).value, ((OSDListItem) item).name, "" + ((OSDListItem) item).name.hashCode());
			}
		}
	}
	
	/**
	 * Plays a file from its position in the played URLs, or from the start when it was watched.
	 */
	private void playFile(String filename, String showFilename, String id) {
		int seekPos = 0;
		String[] played = hmPlayedURLs.get(id);
		// A file counts as watched once more than 95% of it has been played. A stored "0.96"
		// starts from 0, and "0.9" resumes at the stored position. An entry that is not a number
		// makes parseFloat or parseInt throw here.
		if (played != null && Float.parseFloat(played[1]) <= 0.95) {
			seekPos = Integer.parseInt(played[0]);
		}
		// setSelectedFilename takes the id when Display starts the file
		nextPlayedURLId = id;
		display.playFile(filename, showFilename, seekPos);
		// nextPlayedURLId is set only while display.playFile runs. A setSelectedFilename not
		// reached from inside that call leaves playedURLId null, and that playback's position is
		// then not saved by stopGraphAndSource.
		nextPlayedURLId = null;
	}
	
	void playSelectedChannel() {
		ChannelInfo channelInfo = osdChannelsWindow.getSelectedChannel();
		if (channelInfo == null) {
			return;
		}
		// A copy is passed to playStream, so the list's own ChannelInfo object is not handed out.
		display.playStream(new ChannelInfo(channelInfo), 0);
		if (props != null && props.hideChannelsList) {
			osdChannelsWindow.setShowWindow(-1);
		}
	}
	
	void leftSelected() {
		if (sourceMode == 1) {
			osdChannelsWindow.selectPreviousGroup();
			osdChannelsWindow.setShowTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
		} else if (sourceMode == 2) {
			osdFilesWindow.setPreviousFolder();
			osdFilesWindow.setShowTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
		} else {
			osdPluginWindow.setPreviousPage();
			osdPluginWindow.setShowTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
		}
	}
	
	void rightSelected() {
		if (sourceMode == 1) {
			osdChannelsWindow.selectNextGroup();
			osdChannelsWindow.setShowTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
		} else if (sourceMode == 2) {
			osdFilesWindow.setNextFolder();
			osdFilesWindow.setShowTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
		} else {
			if (osdPluginWindow.getSelectedItemNum() >= 0) {
				osdPluginWindow.setNextPage();
			}
			osdPluginWindow.setShowTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
		}
	}
	
	/**
	 * EPG of the channels window to the previous programme
	 */
	void openBracketSelected() {
		osdChannelsWindow.setEPGNowShiftTask(OSDEPGWindow.TASK_PREV_ITEM);
		osdChannelsWindow.setShowEPGTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
	}
	
	/**
	 * EPG of the channels window to the next programme
	 */
	void closeBracketSelected() {
		osdChannelsWindow.setEPGNowShiftTask(OSDEPGWindow.TASK_NEXT_ITEM);
		osdChannelsWindow.setShowEPGTitleButtonsTimeout(TITLE_BUTTONS_TIMEOUT);
	}
	
	private void showEPGInfoWindow() {
		EPGProgramme epgProgramme = osdChannelsWindow.getSelectedEPGProgramme();
		ChannelInfo channelInfo = osdChannelsWindow.getSelectedChannel();
		if (epgProgramme == null || channelInfo == null) {
			return;
		}
		osdEPGInfoWindow.setEPGProgramme(epgProgramme, channelInfo);
		osdEPGInfoWindow.setShowWindow(0);
		// the EPG time shift stays for the return to the channels window
		osdChannelsWindow.setShowWindow(-1, false);
	}
	
	void closeEPGInfoWindowAndShowChannelsWindow() {
		osdEPGInfoWindow.setShowWindow(-1);
		osdChannelsWindow.setShowWindow(0, false);
	}
	
	int getSourceMode() {
		return sourceMode;
	}
	
	/**
	 * @param sourceMode	1 - channels, 2 - files, 3 and up - plugins
	 */
	void setSourceMode(int sourceMode) {
		closeOSD();
		this.sourceMode = sourceMode;
		if (sourceMode > 2) {
			// Mode 3 is plugin 0 in ServiceLoader order. A mode above 2 + plugin count throws
			// IndexOutOfBoundsException from ArrayList.get.
			osdPluginWindow.setPlugin(alPlugins.get(sourceMode - 3));
		}
	}
	
	/**
	 * Goes to the next source mode and shows its list.
	 */
	void cycleSourceMode() {
		// This cycles through 1 .. 2 + plugin count. With one plugin it goes 1 -> 2 -> 3 -> 1, and
		// with no plugin 1 -> 2 -> 1.
		setSourceMode(sourceMode % (2 + alPlugins.size()) + 1);
		showMediaList();
	}
	
	void setShowChannelsAndEPG(ArrayList<ChannelInfo> alShowChannels, ArrayList<EPGChannelInfo> alShowEPG, Properties props) {
		osdChannelsWindow.setShowChannelsAndEPG(alShowChannels, alShowEPG);
		channelsSet = true;
		osdInfoBar.setShowEPG(alShowEPG);
		// the info bar finds the EPG of its channel when the channel is set
		if (selectedChannel != null) {
			osdInfoBar.setSelectedChannel(selectedChannel);
		}
		setProperties(props);
	}
	
	void setProperties(Properties props) {
		this.props = props;
		renderPriorityQuality = props.isQualityRenderPriority();
		osdFilesWindow.setFolder(props.mediaFilesDirectory);
	}
	
	void setSelectedChannel(ChannelInfo channelInfo) {
		selectedChannel = channelInfo;
		// A channel's playback has no played URLs id, so its position is never saved.
		playedURLId = null;
		deintModeIdx = indexOf(deintModes, channelInfo.deintMode);
		aspectRatioIdx = indexOf(aspectRatios, channelInfo.aspectRatio);
		zoomModeIdx = indexOf(zoomModes, channelInfo.zoom);
		audioTrackIdx = channelInfo.audioTrack;
		osdInfoBar.setSelectedChannel(channelInfo);
		// The channel list receives the channel only after setShowChannelsAndEPG has filled it.
		if (channelsSet) {
			osdChannelsWindow.setSelectedChannel(channelInfo);
		}
	}
	
	/**
	 * @return index of the value in the array, 0 (default) for null or an unknown value
	 */
	private static int indexOf(String[] values, String value) {
		// The loop starts at 1, so "Default" is never matched by name. A null value also gives 0,
		// since equals(null) is false.
		for (int i = 1; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}
	
	void setSelectedFilename(String filename) {
		selectedChannel = null;
		playedURLId = nextPlayedURLId;
		deintModeIdx = 0;
		aspectRatioIdx = 0;
		zoomModeIdx = 0;
		audioTrackIdx = 0;
		// A file starts with default options, and a thumbnail is shown only in the plugin modes.
		osdInfoBar.setSelectedFile(filename, sourceMode > 2 ? osdPluginWindow.getThumb() : null);
	}
	
	void showInfoBar(int hideTimeout) {
		osdInfoBar.showInfoBar(hideTimeout);
	}
	
	void cycleShowHideInfo() {
		osdInfoBar.cycleShowHideInfo();
	}
	
	/**
	 * Status of the playback for the info bar, see OSDStatus. May be called from the player thread.
	 * @param status		OSDStatus value
	 * @param hideInfoBar	true - hide the info bar at NO_STATUS
	 */
	void setStreamStatus(final int status, final boolean hideInfoBar) {
		// A status from another thread is posted to the event dispatch thread, where the info bar
		// is drawn. On that thread it applies at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					osdInfoBar.setStreamStatus(status, hideInfoBar);
				}
			});
			return;
		}
		osdInfoBar.setStreamStatus(status, hideInfoBar);
	}
	
	/**
	 * New graph from the player thread, already seeked; it starts playing with the current volume.
	 */
	synchronized void setGraph(DSFiltergraph graph) {
		this.graph = graph;
		paused = false;
		// graph must not be null here. Volume is set before play so a mute or a lowered volume
		// holds from the start.
		applyVolume();
		graph.play();
	}
	
	/**
	 * Keeps the open source of a stream whose bandwidth is to be chosen in showBandwidthWindow.
	 */
	synchronized void setPreflightData(Source source, ChannelInfo channelInfo) {
		preflightSource = source;
		preflightChannel = channelInfo;
	}
	
	/**
	 * Stops the playback: the position of a played file is saved, the graph (with its source) and a
	 * source waiting for the bandwidth choice are closed.
	 * @param status		status shown after the stop, see setStreamStatus
	 * @param hideInfoBar	true - hide the info bar
	 */
	synchronized void stopGraphAndSource(int status, boolean hideInfoBar) {
		if (graph != null) {
			if (playedURLId != null) {
				int duration = graph.getDuration();
				// The entry is {position, fraction of the duration played, save time in
				// milliseconds}, and playFile reads index 0 and 1. Position 540 of duration 600
				// stores "540" and "0.9". With a duration of 0 the fraction is "0", so such a file
				// resumes at its saved position.
				hmPlayedURLs.put(playedURLId, new String[] {"" + graph.getTime(), "" + (duration > 0 ? (float) graph.getTime() / duration : 0), "" + System.currentTimeMillis()});
				PlayedURLs.save(hmPlayedURLs);
				osdFilesWindow.refreshPlayedURLsProgress();
				osdPluginWindow.refreshPlayedURLsProgress();
			}
			graph.dispose();
			graph = null;
		}
		// A stream waiting for its bandwidth choice holds an open source. The bandwidth window is
		// hidden with it, so it no longer offers choices for the closed source.
		if (preflightSource != null) {
			preflightSource.closeSource(true);
			preflightSource = null;
			osdBandwidthWindow.setShowWindow(-1);
		}
		paused = false;
		iss = null;
		mediaAudioTracks = null;
		setStreamStatus(status, hideInfoBar);
	}
	
	boolean isPlaying() {
		return graph != null;
	}
	
	boolean isPaused() {
		return paused;
	}
	
	/**
	 * Pauses or resumes the playback.
	 */
	synchronized void pause() {
		if (graph == null) {
			return;
		}
		paused = !paused;
		if (paused) {
			graph.pause();
			setStreamStatus(OSDStatus.PAUSE, false);
		} else {
			graph.play();
			setStreamStatus(OSDStatus.PLAYING, false);
		}
	}
	
	/**
	 * @param position		position in percent of the duration
	 * @param inPercent		true - position is in percent, as the info bar gives it
	 */
	void seekFile(float position, boolean inPercent) {
		if (graph != null) {
			// position is a percent of the duration: 50 with a duration of 600 seeks to 300.
			graph.setTimeValue((int) (graph.getDuration() * position / 100));
		}
	}
	
	/**
	 * Shows the bandwidths found for the stream; the chosen one plays the stream again.
	 * @param bandwidthsNames	names shown
	 * @param bandwidths		bandwidth values for Display.playStream
	 */
	void showBandwidthWindow(String[] bandwidthsNames, String[] bandwidths) {
		this.bandwidths = bandwidths;
		OSDListItem[] items = new OSDListItem[bandwidthsNames.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new OSDListItem();
			items[i].name = bandwidthsNames[i];
			items[i].nameColor = Color.white;
			items[i].nameAlignment = OSDText.CENTER_ALIGNMENT;
		}
		// Each item adds one sixteenth of the height: 3 bandwidths give 0.1875.
		osdBandwidthWindow.setBounds(0.3, 0.125, 0.4, items.length / 16.0);
		osdBandwidthWindow.setItems(items);
		closeOSD();
		osdBandwidthWindow.setShowWindow(0);
	}
	
	/**
	 * Shows or hides the options of the current playback.
	 */
	void showVideoOptions() {
		if (osdOptionsWindow.isNeedToShow()) {
			osdOptionsWindow.setShowWindow(-1);
			return;
		}
		iDeintMode = createOptionItem("osd.deintMode", new String[] {LanbeTo.getMessage("osd.deintMode.default"), LanbeTo.getMessage("osd.deintMode.on"), LanbeTo.getMessage("osd.deintMode.smooth"), LanbeTo.getMessage("osd.deintMode.off")}, deintModeIdx);
		// The array is cloned so that only the shown name of index 0 is localised. The static
		// aspectRatios stays as is for drawPicture, optionChanged and indexOf.
		String[] aspectRatiosNames = aspectRatios.clone();
		aspectRatiosNames[0] = LanbeTo.getMessage("osd.aspectRatio.default");
		iAspectRatio = createOptionItem("osd.aspectRatio", aspectRatiosNames, aspectRatioIdx);
		iZoomMode = createOptionItem("osd.zoom", new String[] {LanbeTo.getMessage("osd.zoom.default"), LanbeTo.getMessage("osd.zoom.normal"), LanbeTo.getMessage("osd.zoom.zoom"), LanbeTo.getMessage("osd.zoom.fitWidth")}, zoomModeIdx);
		iAudioTrack = null;
		if (mediaAudioTracks != null && mediaAudioTracks.length > 0) {
			iAudioTrack = createOptionItem("osd.audioTrack", mediaAudioTracks, audioTrackIdx);
			osdOptionsWindow.setItems(new OSDItem[] {iDeintMode, iAspectRatio, iZoomMode, iAudioTrack});
		} else {
			osdOptionsWindow.setItems(new OSDItem[] {iDeintMode, iAspectRatio, iZoomMode});
		}
		// The height is one sixteenth more than the number of options: 3 options give 4/16 = 0.25,
		// and 4 give 5/16.
		osdOptionsWindow.setBounds(0.25, 0.125, 0.5, (iAudioTrack == null ? 4 : 5) / 16.0);
		closeOSD();
		osdOptionsWindow.setShowWindow(0);
	}
	
	private OSDSpinnerItem createOptionItem(String nameKey, String[] values, int selectedValueIdx) {
		OSDSpinnerItem item = new OSDSpinnerItem();
		item.name = LanbeTo.getMessage(nameKey);
		item.nameColor = Color.white;
		item.values = values;
		item.valuesColor = Color.white;
		item.selectedValueIdx = selectedValueIdx;
		return item;
	}
	
	/**
	 * Takes the option values of the options window; for a channel they are kept in its settings.
	 * A new audio track is selected in the file, or the channel plays again with it.
	 */
	private void optionChanged() {
		deintModeIdx = iDeintMode.selectedValueIdx;
		aspectRatioIdx = iAspectRatio.selectedValueIdx;
		zoomModeIdx = iZoomMode.selectedValueIdx;
		// This must be computed before audioTrackIdx is overwritten just below, or it would always
		// be false.
		boolean audioTrackChanged = iAudioTrack != null && iAudioTrack.selectedValueIdx != audioTrackIdx;
		if (iAudioTrack != null) {
			audioTrackIdx = iAudioTrack.selectedValueIdx;
		}
		if (selectedChannel != null) {
			// Index 0 is stored as null. indexOf turns null back into 0 in setSelectedChannel, so
			// the round trip keeps the default.
			selectedChannel.deintMode = deintModeIdx == 0 ? null : deintModes[deintModeIdx];
			selectedChannel.aspectRatio = aspectRatioIdx == 0 ? null : aspectRatios[aspectRatioIdx];
			selectedChannel.zoom = zoomModeIdx == 0 ? null : zoomModes[zoomModeIdx];
			selectedChannel.audioTrack = audioTrackIdx;
			display.lanbeTo.updateChannelInfoAndSaveSettings(selectedChannel);
			if (audioTrackChanged) {
				// A channel's new audio track takes effect by playing a copy of the channel again.
				// A file switches the stream in place through iss.
				display.playStream(new ChannelInfo(selectedChannel), 0);
			}
		} else if (audioTrackChanged && iss != null) {
			// the n-th audio stream of the file
			int audioNum = 0;
			// audioTrackIdx counts only the streams that pass the type test. With stream 0 of
			// another type and streams 1 and 2 passing it, index 1 enables stream 2.
			for (int i = 0; i < iss.getStreamCount(); i++) {
				if (iss.getStreamMediaType(i).getMajorType() == 1) {
					if (audioNum == audioTrackIdx) {
						iss.enable(i, 1);
					}
					audioNum++;
				}
			}
		}
	}
	
	/**
	 * Deinterlace mode of the playback to start, index into deintModes.
	 * @param deintModeIdx		index, 0 - default
	 * @param refreshOptions	false at every caller: the options window is not touched
	 * @param saveToChannel		false at every caller: the channel's settings are not touched
	 */
	void setSelectedDeinterlaceMode(int deintModeIdx, boolean refreshOptions, boolean saveToChannel) {
		this.deintModeIdx = deintModeIdx;
	}
	
	/**
	 * Closes the OSD menus: lists, EPG info, options and bandwidth choice.
	 */
	void closeOSD() {
		osdChannelsWindow.setShowWindow(-1);
		osdFilesWindow.setShowWindow(-1);
		osdPluginWindow.setShowWindow(-1);
		osdEPGInfoWindow.setShowWindow(-1);
		osdOptionsWindow.setShowWindow(-1);
		osdBandwidthWindow.setShowWindow(-1);
	}
	
	void setVolumeValues(float volume, boolean mute) {
		this.volume = volume;
		this.mute = mute;
		osdVolume.setVolume(volume, -1);
		osdVolume.setMute(mute, -1);
		applyVolume();
	}
	
	private void setVolume(float volume) {
		this.volume = volume;
		mute = false;
		osdVolume.setVolume(volume, VOLUME_TIMEOUT);
		applyVolume();
	}
	
	private synchronized void applyVolume() {
		if (graph != null) {
			graph.setVolume(mute ? 0 : volume);
		}
	}
	
	float getVolume() {
		return volume;
	}
	
	boolean isMute() {
		return mute;
	}
	
	/**
	 * Shows a message box in the top right corner.
	 * @param title		title of the box
	 * @param message	message text
	 * @param lines		number of text lines the box holds
	 * @param timeout	time in milliseconds the box is shown
	 */
	void showNotification(String title, String message, int lines, int timeout) {
		OSDListItem iTitle = new OSDListItem();
		iTitle.name = title;
		iTitle.nameColor = Color.white;
		iTitle.bgColor = new Color(128, 128, 128, 80);
		iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
		OSDMultiLineItem iMessage = new OSDMultiLineItem();
		iMessage.text = message;
		iMessage.textColor = Color.white;
		// The title row takes 1/16 and the message takes lines * lineHeight.
		osdNotificationWindow.setBounds(0.6, 0.0625, 0.38, 1 / 16.0 + lines * iMessage.lineHeight);
		osdNotificationWindow.setTitle(iTitle);
		osdNotificationWindow.setItemsBounds(0.38, lines * iMessage.lineHeight, new double[] {0.003, 0.006, 0.003, 0.006});
		osdNotificationWindow.setItems(new OSDItem[] {iMessage});
		osdNotificationWindow.setShowWindow(timeout);
	}
	
	void setSplashStart(boolean showProgressBar) {
		if (osdSplash != null) {
			osdSplash.setShowProgressBar(showProgressBar);
			osdSplash.start();
		}
	}
	
	void setSplashFinishEnabled() {
		if (osdSplash != null) {
			osdSplash.setFinishEnabled();
		}
	}
	
	void setProgress(int progress) {
		if (osdSplash != null) {
			osdSplash.setProgress(progress);
		}
	}
	
	void downloadPlaylists() {
		display.downloadPlaylists();
	}
	
	void setLanbeToGUIMode(int guiMode) {
		if (isFullScreen()) {
			leaveFullScreen();
		}
		display.setLanbeToGUIMode(guiMode);
	}
	
	/**
	 * The listener gets a Boolean new value: true when the screen went fullscreen, false when it left it.
	 */
	void setPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		this.propertyChangeListener = propertyChangeListener;
	}
	
	/**
	 * Moves the screen into a window of its own, fullscreen on the given screen device.
	 * @param displayNum	index of the screen device
	 * @return false if there is no such device
	 */
	boolean goFullScreen(int displayNum) {
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		if (displayNum < 0 || displayNum >= devices.length) {
			return false;
		}
		// The old parent is kept for leaveFullScreen. Adding the canvas to the frame's content
		// pane takes it out of that parent, since an AWT component has one parent.
		fullScreenParent = getParent();
		jfFullScreen = new JFrame(devices[displayNum].getDefaultConfiguration());
		jfFullScreen.setUndecorated(true);
		jfFullScreen.getContentPane().setBackground(Color.black);
		jfFullScreen.getContentPane().add(this);
		devices[displayNum].setFullScreenWindow(jfFullScreen);
		// propertyChangeListener must be set before going fullscreen, as it is called with no null
		// check.
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "fullScreen", Boolean.FALSE, Boolean.TRUE));
		requestFocus();
		return true;
	}
	
	/**
	 * Puts the screen back into the display.
	 */
	void leaveFullScreen() {
		// Only valid while fullscreen: jfFullScreen and fullScreenParent must be set by
		// goFullScreen.
		jfFullScreen.getGraphicsConfiguration().getDevice().setFullScreenWindow(null);
		jfFullScreen.getContentPane().remove(this);
		jfFullScreen.dispose();
		jfFullScreen = null;
		fullScreenParent.add(this);
		// The parent is laid out again so the re-added canvas gets its size back.
		fullScreenParent.validate();
		propertyChangeListener.propertyChange(new PropertyChangeEvent(this, "fullScreen", Boolean.TRUE, Boolean.FALSE));
		requestFocus();
	}
	
	boolean isFullScreen() {
		return jfFullScreen != null;
	}
}

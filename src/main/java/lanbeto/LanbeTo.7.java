package lanbeto;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import player.Display;

import utils.FilesDownloader;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;

public class LanbeTo {
	public static String defaultLogosDir = null;
	
	public JFrame jfMainWin;
	public JTable jtResultTable;
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();


	ArrayList<ChannelInfo> alShowChannels = new ArrayList<ChannelInfo>();
	ArrayList<EPGChannelInfo> alShowEPG = new ArrayList<EPGChannelInfo>();

	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	public Properties props = new Properties();
	
	private GregorianCalendar gcLastEPGTimelineRepainted = (GregorianCalendar)GregorianCalendar.getInstance();
	GregorianCalendar gcLastPlaylistsDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
	GregorianCalendar gcLastEPGDownolad = (GregorianCalendar)GregorianCalendar.getInstance();

	public GregorianCalendar gcLastCheckChannelsSignal = (GregorianCalendar)GregorianCalendar.getInstance();

	private Thread playlistsDownloader = null;
	private Thread epgDownloader = null;
	private Thread epgReloader = null;
	private Thread epgSaver = null;
	Display display;
	private boolean modalDialogShowing = false;
	EPGTimeline epgTimeline;
	
	private boolean startupDownloadPlaylists = true;
	private boolean startupDownloadEPG = true;
	private boolean startupReload = true;
	private boolean needShowSplash = true;
	private boolean needHideSplash = true;
	private boolean startupChannelsSignalCheck = true;
	
	private int reloadAllDataStage = 0;
	
	DownloadStatusWindow downloadStatusWindow = null;


	private JPanel jpSettingsMode;
	private int guiMode = 1;
	private JScrollPane jspResultTable;
	private JPanel jpDisplayMode = null;
	private JPanel jpDisplayAndLogo;

	private Settings settings = null;

	public FilesDownloader filesDownloader = null;

	private int[] reloadSelRows = null;
	private int reloadVertScrollBarValue = -1;

	private static ResourceBundle messages = null;

	private static String startupVideoFilename = null;


	/**
	 * Timer action to be executed
	 */
	private void timerAction()
	{
		if (needShowSplash == true) {
			
			display.setSplashStart(true);
			needShowSplash = false;
		}

		// A stage of -1 means a reload or download step is running, so the timer does nothing
		// until the stage is changed again.
		if (reloadAllDataStage == -1) return;
		// Nothing else runs while any background worker thread is still alive, so startup and
		// automatic jobs never overlap.
		if (playlistsDownloader != null && playlistsDownloader.isAlive() == true) return;
		if (epgDownloader != null && epgDownloader.isAlive() == true) return;
		if (epgReloader != null && epgReloader.isAlive() == true) return;
		if (epgSaver != null && epgSaver.isAlive() == true) return;

		// Startup downloads run one per tick: each clears its own flag and sets the stage to -1
		// before starting, so the next tick waits for it.
		if (startupDownloadPlaylists == true && props.startupDownloadPlaylists == true) {
			reloadAllDataStage = -1;
			startupDownloadPlaylists = false;
			downloadPlaylists(false, false);
			return;
		}
		if (startupDownloadEPG == true && props.startupDownloadEPG == true) {
			reloadAllDataStage = -1;
			startupDownloadEPG = false;
			downloadEPG(false, false);
			return;
		}
		// Clearing both download flags keeps the startup downloads from running after the first
		// full reload.
		if (startupReload == true) {
			startupReload = false;
			startupDownloadPlaylists = false;
			startupDownloadEPG = false;
			reloadAllData();
			return;
		}
		// Stages 1 to 3 are one reload split across ticks. This step reloads settings, provider
		// playlists, the result playlist and the EPG file.
		if (reloadAllDataStage == 1) {
			reloadAllDataStage = -1;
			settings.loadSettings(true, "before reload all data");
			reloadProvPlaylists();
			createResultAndLostPlaylist(false);
			reloadEPGFile();
			return;
		}
		if (reloadAllDataStage == 2) {
			reloadAllDataStage = -1;
			checkEPGCorrespondance();
			saveResultPlaylist(true);
			updateResultTable();
			reloadLogosDir();
			settings.saveSettings("all data reloaded");
			saveResultEPG();
			return;
		}
		if (reloadAllDataStage == 3) {
			reloadAllDataStage = 0;
			// The startup signal check is tried only once: the flag is cleared whether or not the
			// check was enabled.
			if (startupChannelsSignalCheck == true && props.startupCheckChannelsSignal == true) {
				checkChannelsSignal(false);
				startupChannelsSignalCheck = false;
			}
			else {
				startupChannelsSignalCheck = false;
			}
			// Restores the table selection and scroll position that were saved before the reload.
			if (reloadSelRows != null) {
				for (int i = 0; i < reloadSelRows.length; i++) jtResultTable.getSelectionModel().addSelectionInterval(reloadSelRows[i], reloadSelRows[i]);
			}
			if (reloadVertScrollBarValue >= 0) jspResultTable.getVerticalScrollBar().setValue(reloadVertScrollBarValue);
			return;
		}

		// Reached only when nothing is running, so the saved selection and scroll values are
		// dropped and the status window is closed.
		reloadSelRows = null;
		reloadVertScrollBarValue = -1;
		if (downloadStatusWindow != null) {
			downloadStatusWindow.setVisible(false);
			downloadStatusWindow.dispose();
			downloadStatusWindow = null;
		}

		// The splash is hidden only once, on the first idle tick, and the startup video file, if
		// any, is played only after that.
		if (needHideSplash == true) {
			
			display.setSplashFinishEnabled();
			needHideSplash = false;
			if (startupVideoFilename != null) {
				display.setSourceMode(2);
				display.playFile(startupVideoFilename, null, 0);
			}
		}
		
		// Repaint the EPG timeline at most every 10 seconds. For example, last repaint 12:00:00
		// and now 12:00:11 gives 12:00:01, which is after it, so the timeline repaints.
		GregorianCalendar gc = (GregorianCalendar)GregorianCalendar.getInstance();
		gc.add(GregorianCalendar.SECOND, -10);
		if (gcLastEPGTimelineRepainted == null || gc.after(gcLastEPGTimelineRepainted) == true) {
			epgTimeline.repaint();
			gcLastEPGTimelineRepainted = (GregorianCalendar)GregorianCalendar.getInstance();
		}

		if (props.autoDownloadPlaylistsEnabled == true) {
			gc = (GregorianCalendar)GregorianCalendar.getInstance();
			gc.add(GregorianCalendar.MINUTE, -props.autoDownloadPlaylistsPeriod);
			if (gcLastPlaylistsDownolad == null || gc.after(gcLastPlaylistsDownolad) == true) {
				// Only a false result resets the timestamp here, so the next try comes one full
				// period later.
				if (downloadPlaylists(false, true) == false) gcLastPlaylistsDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
			}
		}

		if (props.autoDownloadEPGEnabled == true) {
			gc = (GregorianCalendar)GregorianCalendar.getInstance();
			// Automatic EPG download happens only on days of the week that the settings allow.
			if (props.isDownloadEPGonAllowed(gc.get(GregorianCalendar.DAY_OF_WEEK)) == true) {
				gc.add(GregorianCalendar.MINUTE, -props.autoDownloadEPGPeriod);
				if (gcLastEPGDownolad == null || gc.after(gcLastEPGDownolad) == true) {
					if (downloadEPG(true, true) == false) gcLastEPGDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
				}
			}
		}

		if (props.autoCheckChannelsSignalEnabled == true) {
			gc = (GregorianCalendar)GregorianCalendar.getInstance();
			gc.add(GregorianCalendar.MINUTE, -props.autoCheckChannelsSignalPeriod);
			// The check timestamp is not updated here.
			if (gcLastCheckChannelsSignal == null || gc.after(gcLastCheckChannelsSignal) == true) {
				checkChannelsSignal(false);
			}
		}
	}


	/**
	 * Make action described by eventType only if player is not busy
	 * 
	 * @param eventType event type number
	 */
	public void makeActionIfNotBusy(int eventType)
	{
		if (isBusy() == true) return;
		switch (eventType) {
		case 100:
			// Exit waits while the files downloader thread is still alive, and settings are saved
			// before the process ends.
			if (filesDownloader != null && filesDownloader.isAlive() == true) return;
			settings.saveSettings("on exit");
			System.exit(0);
			break;
		case 10005:
			display.cycleFullscreen();
			break;
		case 10004:
			downloadPlaylists(true, true);
		}
	}

	
	/**
	 * Is player in busy state
	 * 
	 * @return true if player is in busy state
	 */
	public boolean isBusy()
	{
		// Covers the same threads that timerAction waits on, plus the download status window and
		// any modal dialog.
		if (reloadAllDataStage == -1) return true;
		if (playlistsDownloader != null && playlistsDownloader.isAlive() == true) return true;
		if (epgDownloader != null && epgDownloader.isAlive() == true) return true;
		if (epgReloader != null && epgReloader.isAlive() == true) return true;
		if (epgSaver != null && epgSaver.isAlive() == true) return true;
		if (downloadStatusWindow != null) return true;
		
		if (modalDialogShowing == true) return true;
		return false;
	}


	/**
	 * Update channel's audio track and display mode parameters and save settings file
	 * 
	 * @param channelInfo channel with the values to store
	 * @return true if channel found and settings file saved successfully
	 */
	public boolean updateChannelInfoAndSaveSettings(ChannelInfo channelInfo)
	{
		if (isBusy() == true || channelInfo == null) return false;
			
		boolean found = false;
		for (int i = 0; i < alResultChannels.size(); i++) {
			// Only the first matching channel is updated, and only these four display fields are
			// copied from the argument.
			if (channelInfo.equals(alResultChannels.get(i)) == false) continue;
			found = true;
			alResultChannels.get(i).aspectRatio = channelInfo.aspectRatio;	
			alResultChannels.get(i).deintMode = channelInfo.deintMode;
			alResultChannels.get(i).zoom = channelInfo.zoom;
			alResultChannels.get(i).audioTrack = channelInfo.audioTrack;
			break;
		}
		if (found == true) {
			settings.saveSettings("channel info updated");
			return true;
		}
		
		return false;
	}


	/**
	 * Play single selected channel
	 */
	public void playSelectedChannel()
	{
		int selRow = jtResultTable.getSelectedRow();
		if (selRow == -1) return;
		// Plays only when exactly one row is selected, and passes a new ChannelInfo built from the
		// entry rather than the list entry itself.
		if (checkOnlyOneRowSelectedInResultTable() == false) return;

		display.playStream(new ChannelInfo(alResultChannels.get(selRow)), 0);
	}


	/**
	 * Update or reload channels and EPG informaion and pass it to display
	 * 
	 * @param updateLogos if true reload logos
	 */
	private void setShowChannelsAndEPGtoDisplay(boolean updateLogos)
	{
		if (updateLogos == true) {
			alShowChannels = new ArrayList<ChannelInfo>();
			String group = null;
			for (int i = 0; i < alResultChannels.size(); i++) {
				// Hidden and no-signal channels are left out of the shown list.
				if (alResultChannels.get(i).hide == true) continue;
				if (alResultChannels.get(i).noSignal == true) continue;
				ChannelInfo channelInfo = new ChannelInfo(alResultChannels.get(i));
				// A channel without a group title takes the group of the previous shown channel.
				if (channelInfo.groupTitle == null) channelInfo.groupTitle = group;
				else group = channelInfo.groupTitle;
				alShowChannels.add(channelInfo);
			}
			
			for (int i = 0; i < alShowChannels.size(); i++) {
				if (alShowChannels.get(i).tvgLogo != null) {
					// When no logos directory is set, or it is empty, the default directory is
					// used.
					alShowChannels.get(i).biLogo = Logo.loadLogoIcon((props.logosDir == null || props.logosDir.length() == 0) ? defaultLogosDir + File.separator + alShowChannels.get(i).tvgLogo : props.logosDir + File.separator + alShowChannels.get(i).tvgLogo, false);
				}
			}
			
			// Only channels whose tvgId matches an EPG id add an entry, so this list can be
			// shorter than the shown channel list.
			alShowEPG = new ArrayList<EPGChannelInfo>();
			if (alEPGChannelInfo != null) {
				for (int i = 0; i < alShowChannels.size(); i++) {
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						if (alShowChannels.get(i).tvgId != null && alShowChannels.get(i).tvgId.equals(alEPGChannelInfo.get(j).id) == true) {
							alShowEPG.add(alEPGChannelInfo.get(j));
							break;
						}
					}
				}
			}
		}
		else {
			// Without a logo update, the shown channels are kept with their logos, in result
			// order. Hidden ones are dropped, and channels not already shown do not appear. The
			// EPG list is left unchanged.
			ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();
			for (int i = 0; i < alResultChannels.size(); i++) {
				if (alResultChannels.get(i).hide == true) continue;
				for (int j = 0; j < alShowChannels.size(); j++) {
					if (alResultChannels.get(i).equals(alShowChannels.get(j)) == true) {
						alTmp.add(alShowChannels.get(j));
						break;
					}
				}
			}
			alShowChannels = alTmp;
		}
		
		display.setShowChannelsAndEPG(alShowChannels, alShowEPG);
	}
	


	/**
	 * Update no signal flag in result channels list, settings and result playlist for channel with name 'name' and streamUrl 'line2' 
	 * 
	 * @param name channel name
	 * @param line2 channel stream URL
	 * @param noSignal true if channel has no signal
	 */
	public void setChannelSignal(String name, String line2, boolean noSignal)
	{
		for (int i = 0; i < alResultChannels.size(); i++) {
			// A channel is matched by both its name and its stream URL.
			if (alResultChannels.get(i).name.equals(name) == false || alResultChannels.get(i).line2.equals(line2) == false) continue;
			// Nothing is saved or reloaded when the flag already has this value.
			if (alResultChannels.get(i).noSignal == noSignal) break;
			alResultChannels.get(i).noSignal = noSignal;
			// The selection is taken before the reload and added back after it.
			int[] resultSelRows = jtResultTable.getSelectedRows();
			settings.saveSettings("channel '" + (alResultChannels.get(i).xbmcName == null ? alResultChannels.get(i).name : alResultChannels.get(i).xbmcName) + "' " + (noSignal == true ? "marked as no signal" : "removed no signal flag"));
			saveResultPlaylist(true);
			reloadPlaylistData(false);
			
			for (int j = 0; j < resultSelRows.length; j++) jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[j], resultSelRows[j]);
			break;
		}
	}


	/**
	 * Check channels signal
	 */
	private void checkChannelsSignal(boolean checkSelectedOnly)
	{
		display.checkStreams(checkSelectedOnly);
	}

	
	/**
	 * Set GUI mode (settings or display and TV guie) without GUI change
	 * 
	 * @param guiMode GUI mode (settings or display and TV guide)
	 */
	public void setGUIModeVar(int guiMode)
	{
		this.guiMode = guiMode;
	}


	/**
	 * Set GUI mode (settings or display and TV guie)
	 * 
	 * @param guiMode GUI mode (settings or display and TV guide)
	 */
	public void setGUIMode(int guiMode)
	{
		this.guiMode = guiMode;
		
		if (guiMode == 2) {
			// Mode 2 shows only the display. Nothing happens if the settings panel is already out
			// of the window.
			if (jfMainWin.getContentPane().isAncestorOf(jpSettingsMode) == false) return;
			
			display.hideControls();
			jfMainWin.getContentPane().remove(jpSettingsMode);

			if (jpDisplayMode == null) {
				jpDisplayMode = new JPanel();
				jpDisplayMode.setLayout(new BorderLayout());
			}
			// Adding the display to this panel takes it out of its old parent, because a Swing
			// component has only one parent.
			jpDisplayMode.add(display, BorderLayout.CENTER);
			display.setDisplaySizeMaximized(true);
			jfMainWin.getContentPane().add(jpDisplayMode);
			jfMainWin.getContentPane().revalidate();
    		jfMainWin.getContentPane().repaint();
    		display.requestFocusOSDScreen();
		}
		else if (guiMode == 1) {
			if (jfMainWin.getContentPane().isAncestorOf(jpDisplayMode) == false) return;
			jfMainWin.getContentPane().remove(jpDisplayMode);
			GridBagConstraints gbc_display = new GridBagConstraints();
			gbc_display.gridheight = 2;
			gbc_display.anchor = GridBagConstraints.NORTH;
			gbc_display.insets = new Insets(0, 5, 0, 5);
			gbc_display.gridx = 0;
			gbc_display.gridy = 0;
			jpDisplayAndLogo.add(display, gbc_display);
			display.setDisplaySizeMaximized(false);
			jfMainWin.getContentPane().add(jpSettingsMode);
			jfMainWin.getContentPane().revalidate();
    		jfMainWin.getContentPane().repaint();
		}
		// The OSD screen is set up again after the new layout has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				display.initOSDScreen();
			}
		});
	}

	
	/**
	 * Return GUI mode (settings or display and TV guide)
	 * 
	 * @return GUI mode (settings or display and TV guide)
	 */
	public int getGUIMode()
	{
		return guiMode;
	}


	/**
	 * Refresh logos data
	 */
	public void refreshLogosDataIfNotBusy()
	{
		if (isBusy() == true) return;
		reloadLogosDir();
		updateResultTable();
	}



	public static String getMessage(String key) {
		// messages must be set before this is called.
		return messages.getString(key);
	}

}

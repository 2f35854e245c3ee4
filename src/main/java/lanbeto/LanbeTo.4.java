package lanbeto;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import player.Display;

import xmltv.EPGChannelInfo;

public class LanbeTo {

	public static String defaultLogosDir = null;

	public JFrame jfMainWin;

	public JTable jtResultTable;
	private JTable jtLogos;

	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();

	JTable jtEPG;
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	private JLabel jlChannels;

	JTable jtProvidersURLs;
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();

	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
	JTable jtEPGURLs;

	private int allChannelsQnt = 0;
	private int xbmcChannelsQnt = 0;

	public Properties props = new Properties();

	private TrayIcon trayIcon = null;

	private Thread playlistsDownloader = null;
	private Thread epgDownloader = null;

	Display display;

	private boolean modalDialogShowing = false;

	public StatusLine statusLine;
	DownloadStatusWindow downloadStatusWindow = null;
	
	private boolean forcedWindowHide = false;

	private int guiMode = 1;

	private JScrollPane jspResultTable;

	private Settings settings = null;

	private static ResourceBundle messages = null;

	private void createTray() {

		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			BufferedImage biTrayIcon = null;
			try {

				// If reading the image fails, no tray is created and trayIcon stays null, so
				// iconifyToTrayWindow does nothing.
				biTrayIcon = ImageIO.read(getClass().getResource(
						"/images/LanbeTo.png"));

			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			// This TrayIcon only probes the platform's suggested icon size. The icon is scaled to
			// that width, and height -1 keeps the image's aspect ratio.
			Dimension suggestedTrayIconSize = new TrayIcon(biTrayIcon)
					.getSize();
			trayIcon = new TrayIcon(biTrayIcon.getScaledInstance(
					suggestedTrayIconSize.width, -1, Image.SCALE_SMOOTH));
			trayIcon.setToolTip("Perfect Player");
			trayIcon.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {

					if (jfMainWin.isShowing()) {
						hideMainWindow(false);
					} else {
						showMainWindow(false);
					}

				}

			});
			PopupMenu pmTrayMenu = new PopupMenu();
			MenuItem miShowMainWindow = new MenuItem(
					messages.getString("menuItem.showWindow"));
			miShowMainWindow.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					showMainWindow(false);
				}

			});
			MenuItem miHideMainWindow = new MenuItem(
					messages.getString("menuItem.hideWindow"));
			miHideMainWindow.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					hideMainWindow(false);
				}

			});
			pmTrayMenu.add(miShowMainWindow);
			pmTrayMenu.add(miHideMainWindow);
			trayIcon.setPopupMenu(pmTrayMenu);
			try {
				tray.add(trayIcon);
			} catch (AWTException e) {
				e.printStackTrace();
			}
		}

	}

	public void hideMainWindow(boolean forced) {

		forcedWindowHide = forced;

		// && binds tighter than ||, so this reads (showing && no modal dialog) || forced. A forced
		// hide skips both checks, and an open modal dialog blocks only non-forced hides.
		if ((jfMainWin.isShowing()) && (!modalDialogShowing) || forcedWindowHide) {

			// The download status window is hidden along with the main window.
			if (downloadStatusWindow != null)
				downloadStatusWindow.setVisible(false);

			jfMainWin.setVisible(false);

		}

	}

	public void showMainWindow(boolean forced) {

		if (forced) forcedWindowHide = false;
		// A forced hide blocks every later non-forced show. Only showMainWindow(true) clears it.
		if (forcedWindowHide) return;
		
		if (!jfMainWin.isShowing()) {

			jfMainWin.setVisible(true);
			// setState(NORMAL) also restores the window if it was minimised.
			jfMainWin.setState(JFrame.NORMAL);

			if (downloadStatusWindow != null) {

				downloadStatusWindow.setLocationRelativeTo(jfMainWin);

				// The download status window is shown only in guiMode 1, but it is moved next to
				// the main window either way.
				if (guiMode == 1)
					downloadStatusWindow.setVisible(true);

			}

		} else {

			if (guiMode == 1) {

				if (downloadStatusWindow != null) {
					downloadStatusWindow.setLocationRelativeTo(jfMainWin);
					downloadStatusWindow.setVisible(true);
				}

			}

		}

	}

	private void iconifyToTrayWindow() {

		// The window is hidden only when a tray icon exists.
		if ((trayIcon != null) && (jfMainWin.isShowing())) {
			jfMainWin.setVisible(false);
		}

	}

	private void updateResultTable() {

		clearResultTable();

		DefaultTableModel dtmResultTable = (DefaultTableModel) jtResultTable
				.getModel();

		ChannelInfo channelInfo = null;
		String prevGroupTitle = null;

		HashMap<String, Boolean> hmRVGroups = new HashMap<String, Boolean>();

		for (int i = 0; i < alResultChannels.size(); i++) {

			channelInfo = alResultChannels.get(i);

			String logoStr = "";

			if (channelInfo.tvgLogo != null) {

				// The logo is looked up in props.logosDir, or in defaultLogosDir when that is null
				// or empty. Shown as √ if the file exists, otherwise "?".
				File logoFile = new File(
						((props.logosDir != null)
								&& (props.logosDir.length() != 0) ? props.logosDir
								: defaultLogosDir)
								+ File.separator
								+ channelInfo.tvgLogo);

				if (logoFile.exists())
					logoStr = "\u221a";
				else
					logoStr = "?";
			}

			String epgStr = "";

			if (channelInfo.tvgId != null) {

				// "?" means a tvgId is set but no loaded EPG channel has that id, or no EPG is
				// loaded.
				epgStr = "?";

				if (alEPGChannelInfo != null) {
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						if (channelInfo.tvgId.equals(alEPGChannelInfo.get(j).id)) {
							epgStr = "\u221a";
							break;
						}
					}
				}

			}

			String groupStr = "";

			if (channelInfo.groupTitle != null) {

				groupStr = channelInfo.groupTitle;

				if ((!channelInfo.hide) && (!channelInfo.noSignal)) {

					// A group's radio flag comes from its first visible (not hidden, not noSignal)
					// channel. Later members never change it.
					if (!hmRVGroups.containsKey(groupStr)) {
						if (channelInfo.radio)
							hmRVGroups.put(groupStr, true);
						else
							hmRVGroups.put(groupStr, false);
					}

					prevGroupTitle = groupStr;

				}

			} else {

				// A channel without a group title takes the title of the previous visible grouped
				// channel. From there on it is treated as a member of that group for the radio
				// column.
				if (prevGroupTitle != null)
					groupStr = prevGroupTitle;

			}

			String epgShiftStr = "";

			if (channelInfo.tvgShift != 0) {

				// For example, 2 shows as "+2" and -3 as "-3"; a shift of 0 leaves the cell blank.
				epgShiftStr = (channelInfo.tvgShift > 0 ? "+" : "")
						+ channelInfo.tvgShift;

			}

			String radioStr = "";

			if ("".equals(groupStr)) {

				if ((channelInfo.radio) && (!channelInfo.hide)
						&& (!channelInfo.noSignal))
					radioStr = "\u221a";

			} else {

				// In a radio group, visible radio channels get a plain tick and the others a grey
				// one. In a non-radio group, radio channels get a grey "?".
				if ((hmRVGroups.get(groupStr) != null)
						&& (hmRVGroups.get(groupStr))) {

					if ((!channelInfo.hide) && (!channelInfo.noSignal)
							&& (channelInfo.radio))
						radioStr = "\u221a";
					else
						radioStr = "<html><font color=\"#BABABA\">\u221a</font></html>";

				} else {

					if (channelInfo.radio)
						radioStr = "<html><font color=\"#BABABA\">?</font></html>";

				}

			}

			if ((channelInfo.groupTitle == null) && (prevGroupTitle != null)) {
				groupStr = "<html><font color=\"#BABABA\">" + prevGroupTitle
						+ "</font></html>";
			}

			String chName = channelInfo.xbmcName != null ? channelInfo.xbmcName
					: channelInfo.name;

			String providerStr = "";
			if ((channelInfo.provider != null)
					&& (channelInfo.provider.length() > 0)) {

				for (int j = 0; j < alProviders.size(); j++) {

					if (channelInfo.provider.equals(alProviders.get(j).url)) {
						providerStr = alProviders.get(j).name;
						break;
					}

				}
			}

			if (channelInfo.noSignal) {

				chName = "<html><font color=\"#8080FF\">" + chName
						+ "</font></html>";

			} else {

				if (channelInfo.lost) {
					chName = "<html><font color=\"#FF8080\">" + chName
							+ "</font></html>";
				}

			}

			if ((channelInfo.hide) || (channelInfo.noSignal)) {
				// noSignal and lost names are already coloured. Wrapping them again would nest
				// html tags.
				if ((!channelInfo.lost) && (!channelInfo.noSignal)) { // lost and noSignal color is applied before

					chName = "<html><font color=\"#BABABA\">" + chName
							+ "</font></html>";

				}
				providerStr = "<html><font color=\"#BABABA\">" + providerStr
						+ "</font></html>";
				// An inherited group title or a grey radio mark is already wrapped in html, so it
				// is not wrapped twice.
				if (groupStr.indexOf("<html>") == -1)
					groupStr = "<html><font color=\"#BABABA\">" + groupStr
							+ "</font></html>";
				epgStr = "<html><font color=\"#BABABA\">" + epgStr
						+ "</font></html>";
				logoStr = "<html><font color=\"#BABABA\">" + logoStr
						+ "</font></html>";
				epgShiftStr = "<html><font color=\"#BABABA\">" + epgShiftStr
						+ "</font></html>";
				if (radioStr.indexOf("<html>") == -1)
					radioStr = "<html><font color=\"#BABABA\">" + radioStr
							+ "</font></html>";

			}

			String row[] = new String[] { chName, providerStr, groupStr,
					epgStr, logoStr, radioStr, epgShiftStr };
			dtmResultTable.addRow(row);

		}

		// The label shows a single count when all channels are XBMC channels, otherwise xbmc/all,
		// and no count when the table is empty.
		if (jtResultTable.getRowCount() == 0)
			jlChannels.setText(messages.getString("label.channels"));
		else if (allChannelsQnt == xbmcChannelsQnt)
			jlChannels.setText(messages.getString("label.channels") + " ("
					+ xbmcChannelsQnt + ")");
		else
			jlChannels.setText(messages.getString("label.channels") + " ("
					+ xbmcChannelsQnt + "/" + allChannelsQnt + ")");

		dtmResultTable.fireTableDataChanged();

	}

	private int reloadSelRows[] = null;
	private int reloadVertScrollBarValue = -1;

	private void saveResultTableVisualState() {

		// Records the selection and scroll offset in reloadSelRows and reloadVertScrollBarValue.
		// It is called just before each reloadAllData.
		reloadSelRows = jtResultTable.getSelectedRows();
		reloadVertScrollBarValue = jspResultTable.getVerticalScrollBar()
				.getValue();

	}

	private void connectEPG() {

		if (!checkOnlyOneRowSelectedInResultTable()) { // only one ResultTable row may be selected

			return;

		}

		int resultSelRow = jtResultTable.getSelectedRow();

		int epgSelRow = jtEPG.getSelectedRow();

		if ((resultSelRow == -1) || (epgSelRow == -1)) {

			return;

		}

		String epgChannelName = jtEPG.getValueAt(jtEPG.getSelectedRow(),
				0)
				+ "";

		alResultChannels.get(resultSelRow).tvgName = epgChannelName;

		// The EPG table row index is used directly as an index into alEPGChannelInfo, so the rows
		// must stay in list order. tvgName is set even when alEPGChannelInfo is null.
		if (alEPGChannelInfo != null) alResultChannels.get(resultSelRow).tvgId = alEPGChannelInfo.get(epgSelRow).id;

		settings.saveSettings("EPG connected");

		saveResultTableVisualState();

		reloadAllData();

	}

	private void autoConnectEPG() {

		if (alEPGChannelInfo == null) return;

		// EPG sources are tried in alEPGURLs order. Once a channel gets a tvgId it is skipped, so
		// the earliest source with a match wins.
		for (int k = 0; k < alEPGURLs.size(); k++) {

			for (int i = 0; i < alResultChannels.size(); i++) {

				ChannelInfo channelInfo = alResultChannels.get(i);

				if (channelInfo.tvgId == null) {

					String chName = channelInfo.xbmcName != null ? channelInfo.xbmcName
							: channelInfo.name;

					int epgRow = -1;

					String epgName = "";

					for (int j = 0; j < alEPGChannelInfo.size(); j++) {

						if (alEPGURLs.get(k).shortName.equals(alEPGChannelInfo
								.get(j).source)) {

							epgName = alEPGChannelInfo.get(j).name;
							// A prefix match at index 0 plus equal length amounts to a
							// case-insensitive equality of names.
							if (epgName.toUpperCase().indexOf(
									chName.toUpperCase()) == 0) {
								if (epgName.length() == chName.length()) {
									epgRow = j;
									break;
								}
							}

						}

					}

					if (epgRow != -1) {
						alResultChannels.get(i).tvgId = alEPGChannelInfo
								.get(epgRow).id;
						alResultChannels.get(i).tvgName = alEPGChannelInfo
								.get(epgRow).name;
					}

				}

			}

		}

		settings.saveSettings("EPG auto connected");

		saveResultTableVisualState();

		reloadAllData();

	}

	private void disconnectSelectedChannelsEPG() {

		if (jtResultTable.getSelectedRow() == -1) return;

		int resultSelRows[] = jtResultTable.getSelectedRows();

		for (int i = 0; i < resultSelRows.length; i++) {
			alResultChannels.get(resultSelRows[i]).tvgName = null;
			alResultChannels.get(resultSelRows[i]).tvgId = null;
		}

		settings.saveSettings("selected EPG disconnected");
		
		saveResultTableVisualState();

		reloadAllData();

	}

	private void disconnectAllEPG() {

		for (int i = 0; i < alResultChannels.size(); i++) {
			alResultChannels.get(i).tvgName = null;
			alResultChannels.get(i).tvgId = null;
		}

		settings.saveSettings("all EPG disconnected");
		
		saveResultTableVisualState();

		reloadAllData();

	}

	private void connectLogo() {

		if (!checkOnlyOneRowSelectedInResultTable()) { // only one ResultTable row may be selected

			return;

		}

		int resultSelRow = jtResultTable.getSelectedRow();

		if ((resultSelRow == -1) || (jtLogos.getSelectedRow() == -1)) {

			return;

		}

		String logoFilename = jtLogos.getValueAt(jtLogos.getSelectedRow(),
				0)
				+ "";

		alResultChannels.get(resultSelRow).tvgLogo = logoFilename;

		settings.saveSettings("logo connected");

		saveResultPlaylist(true);

		// The selected row is read before the reload and selected again afterwards.
		int selRow = jtResultTable.getSelectedRow();
		reloadPlaylistData(false);
		if (selRow != -1)
			jtResultTable.getSelectionModel().setSelectionInterval(selRow,
					selRow);

	}

	private void autoConnectLogos() {

		for (int i = 0; i < alResultChannels.size(); i++) {

			ChannelInfo channelInfo = alResultChannels.get(i);

			if (channelInfo.tvgLogo == null) {

				String chName = channelInfo.xbmcName != null ? channelInfo.xbmcName
						: channelInfo.name;

				int logoRow = -1;

				for (int j = 0; j < jtLogos.getRowCount(); j++) {

					String logoFilename = jtLogos.getValueAt(j, 0) + "";

					// The logo file name must start with the channel name (case-insensitive),
					// followed at once by '.'. For example, "BBC One" matches "bbc one.png" but
					// not "BBC One HD.png". The first such row wins.
					if (logoFilename.toUpperCase().indexOf(chName.toUpperCase()) == 0) {

						if ((logoFilename.length() > chName.length()) && (logoFilename.charAt(chName.length()) == '.')) {

							logoRow = j;
							break;

						}

					}

				}

				if (logoRow != -1) {
					alResultChannels.get(i).tvgLogo = jtLogos.getValueAt(
							logoRow, 0)
							+ "";
				}

			}

		}

		settings.saveSettings("auto logos connected");

		saveResultPlaylist(true);

		reloadPlaylistData(false);
	}

	private void disconnectSelectedChannelsLogos() {

		if (jtResultTable.getSelectedRow() == -1) return;

		int resultSelRows[] = jtResultTable.getSelectedRows();

		for (int i = 0; i < resultSelRows.length; i++) {
			alResultChannels.get(resultSelRows[i]).tvgLogo = null;
		}

		settings.saveSettings("selected logos disconnected");

		saveResultPlaylist(true);

		reloadPlaylistData(false);
	}

	private void disconnectAllLogos() {

		for (int i = 0; i < alResultChannels.size(); i++) {
			alResultChannels.get(i).tvgLogo = null;
		}

		settings.saveSettings("all logos disconnected");

		saveResultPlaylist(true);

		reloadPlaylistData(false);
	}
	
	private boolean downloadPlaylists(boolean showNotification, boolean reloadAfterUdate) {
	
		// With no providers, an info dialog is shown unless in full screen, data is reloaded with
		// 0 and false is returned. No download thread is started.
		if (jtProvidersURLs.getRowCount() == 0) {

			if (!display.isFullScreen()) JOptionPane.showMessageDialog(jfMainWin, messages
					.getString("messageDialog.addProvPlaylists"),
					messages.getString("messageDialog.info"),
					JOptionPane.INFORMATION_MESSAGE);

			reloadAllData(0);

			return false;

		}

		// The download runs on its own thread, so this returns true as soon as the thread is
		// started.
		playlistsDownloader = new PlaylistsDownloader(this, alProviders, showNotification, reloadAfterUdate);
		playlistsDownloader.start();

		return true;

	}

	private boolean downloadEPG(boolean reloadAfterUdate, boolean downloadIfTodayDownloaded) {
	
		// DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
		if (!props.isDownloadEPGonAllowed(GregorianCalendar.getInstance().get(
				GregorianCalendar.DAY_OF_WEEK))) {

			statusLine
					.setText(
							messages.getString("messageStatus.epgDownloadingNotAllowedOnToday"),
							false);
			
			reloadAllData(0);
			
			return false;

		}

		if (jtEPGURLs.getRowCount() == 0) {

			if (!display.isFullScreen()) JOptionPane.showMessageDialog(jfMainWin, messages
					.getString("messageDialog.addEPGs"),
					messages.getString("messageDialog.info"),
					JOptionPane.INFORMATION_MESSAGE);

			reloadAllData(0);
			
			return false;

		}

		epgDownloader = new EPGDownloader(this, alEPGURLs, reloadAfterUdate, downloadIfTodayDownloaded);
		epgDownloader.start();

		return true;

	}

	private void checkResultTableMouseClicked(MouseEvent e) {

		// modifier mask 8 is the middle button, 0x10 the left button
		if ((e.getClickCount() == 1) && ((e.getModifiers() & 8) != 0)) {

			// The clicked row is taken as y / row height, which holds only while all rows have the
			// same height. The result is clamped by the selection model.
			jtResultTable.getSelectionModel().setSelectionInterval(
					e.getY() / jtResultTable.getRowHeight(),
					e.getY() / jtResultTable.getRowHeight());

			int selRow = jtResultTable.getSelectedRow();

			if ((selRow == -1) || (jtResultTable.getSelectedRowCount() > 1)) return;

			// A middle click toggles the hidden state of a single channel, and the change is saved
			// at once.
			alResultChannels.get(selRow).hide = !alResultChannels.get(selRow).hide;

			settings.saveSettings("selected channel "
					+ (alResultChannels.get(selRow).hide ? "hidden" : "shown"));

			saveResultTableVisualState();

			reloadAllData();

		} else if ((e.getClickCount() == 2) && ((e.getModifiers() & 0x10) != 0)) {

			playSelectedChannel();

		}

	}

}

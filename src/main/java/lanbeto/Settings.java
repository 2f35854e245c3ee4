/*
 * Saves the user settings to appDataDir + "settings.xml" and loads them back. The file has a
 * Settings root element with GUI, Properties, Providers, EPGURLs and Channels children, and every
 * value is an attribute. loadSettings parses the file once, then takes one of two paths. With
 * loadChannels it rebuilds only the saved channel list and its group titles. Otherwise it
 * refreshes props, the provider and EPG lists, the GUI mode, the startup volume and mute, and then
 * refills the two URL tables through guiUpdate. saveSettings reads providers and EPG sources from
 * the table rows, not from the lists, and reads channels from alResultChannels.
 */
package lanbeto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads and saves the user settings (properties, providers, EPG sources, channels, GUI mode and
 * volume) in appDataDir + "settings.xml".
 */
public class Settings {

	/**
	 * Shared application object: its props, lists, tables, display and status line are read and
	 * replaced in place.
	 */
	private LanbeTo lanbeTo = null;

	public Settings(LanbeTo lanbeTo) {
		this.lanbeTo = lanbeTo;
	}

	/**
	 * Load settings once the GUI exists.
	 * 
	 * @param loadChannels
	 *            <i>true</i> to reload only the saved channel list, <i>false</i> to reload the
	 *            configuration (properties, providers, EPG sources, GUI mode, volume)
	 * @param reason
	 *            Reason, only logged.
	 */
	public void loadSettings(boolean loadChannels, String reason) {
		// Passes guiReady true, so a configuration load ends by refilling the provider and EPG
		// tables.
		loadSettings(loadChannels, reason, true);
	}

	/**
	 * Load settings. A missing or unreadable file keeps the current values.
	 * 
	 * @param loadChannels
	 *            <i>true</i> to reload only the saved channel list, <i>false</i> to reload the
	 *            configuration (properties, providers, EPG sources, GUI mode, volume)
	 * @param reason
	 *            Reason, only logged.
	 * @param guiReady
	 *            <i>false</i> at startup: no Swing object and no message is touched.
	 */
	public void loadSettings(boolean loadChannels, String reason, boolean guiReady) {
		// Stays null only when parsing fails, and that path returns at once.
		Document doc = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// the file never contains a DOCTYPE, so forbid it to block external entities
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder parser = factory.newDocumentBuilder();
			// A missing file throws an IOException here, so it is handled like a malformed one.
			doc = parser.parse(new File(LanbeTo.appDataDir + "settings.xml"));
		} catch (SAXException | IOException | ParserConfigurationException e) {
			// Every failure returns before any list is cleared, so the current settings and
			// channels stay as they were.
			System.err.println("Settings not loaded (" + reason + "): " + e.getMessage());
			return;
		}

		// The two paths exclude each other: a channel load returns early without touching props,
		// providers, EPG sources or the tables.
		if (loadChannels) {
			// The saved channels, in the user's order; the reload matches them with the providers'.
			lanbeTo.alXBMCChannels.clear();
			// Cleared together with the channels so it holds only the groups of the channels read
			// from this file.
			lanbeTo.hsGroupTitles.clear();
			NodeList channels = doc.getElementsByTagName("Channel");
			for (int i = 0; i < channels.getLength(); i++) {
				Element e = (Element) channels.item(i);
				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.name = getString(e, "name", "");
				// With no line1 attribute the channel gets "#EXTINF:-1", the same line1 the
				// playlist loader gives channels without an #EXTINF line.
				channelInfo.line1 = getString(e, "line1", "#EXTINF:-1");
				channelInfo.line2 = getString(e, "line2", "");
				// saveSettings omits null strings, so a channel saved with no provider has no
				// attribute and reads back as null.
				channelInfo.provider = getString(e, "provider", null);
				channelInfo.tvgId = getString(e, "tvgId", null);
				channelInfo.tvgName = getString(e, "tvgName", null);
				channelInfo.tvgLogo = getString(e, "tvgLogo", null);
				// getInt also falls back on a malformed value: tvgShift="abc" is logged and gives
				// 0.
				channelInfo.tvgShift = getInt(e, "tvgShift", 0);
				channelInfo.groupTitle = getString(e, "groupTitle", null);
				// Only "true", in any case, gives true; for example radio="yes" reads as false.
				channelInfo.radio = getBoolean(e, "radio", false);
				channelInfo.xbmcName = getString(e, "xbmcName", null);
				channelInfo.hide = getBoolean(e, "hide", false);
				channelInfo.lost = getBoolean(e, "lost", false);
				channelInfo.noSignal = getBoolean(e, "noSignal", false);
				channelInfo.addDate = getString(e, "addDate", null);
				channelInfo.deintMode = getString(e, "deintMode", null);
				channelInfo.aspectRatio = getString(e, "aspectRatio", null);
				channelInfo.zoom = getString(e, "zoom", null);
				channelInfo.audioTrack = getInt(e, "audioTrack", 0);
				lanbeTo.alXBMCChannels.add(channelInfo);
				if (channelInfo.groupTitle != null)
					lanbeTo.hsGroupTitles.add(channelInfo.groupTitle);
			}
			System.out.println("Settings loaded (" + reason + ")");
			return;
		}

		// Properties: only the fields present in the file are set, the others keep their values.
		NodeList nl = doc.getElementsByTagName("Properties");
		if (nl.getLength() > 0) {
			// Only the first Properties element is used.
			Element e = (Element) nl.item(0);
			Properties props = lanbeTo.props;
			// The current value is the default, so an absent attribute keeps it, while an empty
			// attribute sets the field to "".
			props.guiLanguage = getString(e, "guiLanguage", props.guiLanguage);
			props.xbmcPlaylistFile = getString(e, "xbmcPlaylistFile", props.xbmcPlaylistFile);
			props.logosDir = getString(e, "logosDir", props.logosDir);
			props.epgFile = getString(e, "epgFile", props.epgFile);
			props.udpxyServer = getString(e, "udpxyServer", props.udpxyServer);
			props.newChannelsGroupName = getString(e, "newChannelsGroupName", props.newChannelsGroupName);
			props.downloadEPGOnlyOn = getString(e, "downloadEPGOnlyOn", props.downloadEPGOnlyOn);
			props.mediaFilesDirectory = getString(e, "mediaFilesDirectory", props.mediaFilesDirectory);
			props.renderPriority = getString(e, "renderPriority", props.renderPriority);
			props.defaultDeintMode = getString(e, "defaultDeintMode", props.defaultDeintMode);
			props.startupDownloadPlaylists = getBoolean(e, "startupDownloadPlaylists", props.startupDownloadPlaylists);
			props.startupDownloadEPG = getBoolean(e, "startupDownloadEPG", props.startupDownloadEPG);
			props.startupCheckChannelsSignal = getBoolean(e, "startupCheckChannelsSignal", props.startupCheckChannelsSignal);
			props.startupInTray = getBoolean(e, "startupInTray", props.startupInTray);
			props.checkOnlyUDPChannels = getBoolean(e, "checkOnlyUDPChannels", props.checkOnlyUDPChannels);
			props.autoDownloadPlaylistsEnabled = getBoolean(e, "autoDownloadPlaylistsEnabled", props.autoDownloadPlaylistsEnabled);
			props.autoDownloadEPGEnabled = getBoolean(e, "autoDownloadEPGEnabled", props.autoDownloadEPGEnabled);
			props.autoCheckChannelsSignalEnabled = getBoolean(e, "autoCheckChannelsSignalEnabled", props.autoCheckChannelsSignalEnabled);
			props.changeRefreshRate = getBoolean(e, "changeRefreshRate", props.changeRefreshRate);
			props.fitWidth = getBoolean(e, "fitWidth", props.fitWidth);
			props.hideChannelsList = getBoolean(e, "hideChannelsList", props.hideChannelsList);
			// A malformed period is logged and the current value is kept, not reset to zero.
			props.autoDownloadPlaylistsPeriod = getInt(e, "autoDownloadPlaylistsPeriod", props.autoDownloadPlaylistsPeriod);
			props.autoDownloadEPGPeriod = getInt(e, "autoDownloadEPGPeriod", props.autoDownloadEPGPeriod);
			props.autoCheckChannelsSignalPeriod = getInt(e, "autoCheckChannelsSignalPeriod", props.autoCheckChannelsSignalPeriod);
			props.channelsWaitingTimeout = getInt(e, "channelsWaitingTimeout", props.channelsWaitingTimeout);
			props.checkingSignalTriesQnt = getInt(e, "checkingSignalTriesQnt", props.checkingSignalTriesQnt);
			props.fullscreenDisplay = getInt(e, "fullscreenDisplay", props.fullscreenDisplay);
			// Read inline because no float helper exists; an absent or malformed value keeps the
			// current zoom.
			try {
				if (e.hasAttribute("zoomSDMedia"))
					props.zoomSDMedia = Float.parseFloat(e.getAttribute("zoomSDMedia"));
			} catch (NumberFormatException nfe) {
				System.err.println("Bad zoomSDMedia in settings: " + e.getAttribute("zoomSDMedia"));
			}
		}

		// Cleared even when the file has no Provider elements, which leaves an empty list. The
		// element order becomes the list order, and so the table row order.
		lanbeTo.alProviders.clear();
		NodeList providers = doc.getElementsByTagName("Provider");
		for (int i = 0; i < providers.getLength(); i++) {
			Element e = (Element) providers.item(i);
			ProviderData providerData = new ProviderData();
			providerData.name = getString(e, "name", "");
			providerData.url = getString(e, "url", "");
			providerData.encoding = getString(e, "encoding", "");
			// A missing or malformed format means M3U.
			providerData.format = getInt(e, "format", ProviderData.TYPE_M3U);
			providerData.epgName = getString(e, "epgName", "");
			lanbeTo.alProviders.add(providerData);
		}

		// Rebuilt the same way as the providers, in element order.
		lanbeTo.alEPGURLs.clear();
		NodeList epgURLs = doc.getElementsByTagName("EPGURL");
		for (int i = 0; i < epgURLs.getLength(); i++) {
			Element e = (Element) epgURLs.item(i);
			EPGURLData epgURLData = new EPGURLData();
			epgURLData.shortName = getString(e, "shortName", "");
			epgURLData.url = getString(e, "url", "");
			epgURLData.jtv = getBoolean(e, "jtv", false);
			epgURLData.fileEncoding = getString(e, "fileEncoding", "");
			epgURLData.dataEncoding = getString(e, "dataEncoding", "");
			lanbeTo.alEPGURLs.add(epgURLData);
		}

		nl = doc.getElementsByTagName("GUI");
		if (nl.getLength() > 0) {
			Element e = (Element) nl.item(0);
			// Any value other than PLAY_MODE, including a malformed or absent one, leads to
			// SETTINGS_MODE.
			int guiMode = getInt(e, "guiMode", LanbeTo.SETTINGS_MODE);
			lanbeTo.setGUIModeVar(guiMode == LanbeTo.PLAY_MODE ? LanbeTo.PLAY_MODE : LanbeTo.SETTINGS_MODE);
			try {
				// The saved volume goes to startupVolume, not to the display.
				if (e.hasAttribute("volume"))
					lanbeTo.startupVolume = Float.parseFloat(e.getAttribute("volume"));
			} catch (NumberFormatException nfe) {
				System.err.println("Bad volume in settings: " + e.getAttribute("volume"));
			}
			// An absent mute attribute keeps the current startupMute.
			lanbeTo.startupMute = getBoolean(e, "mute", lanbeTo.startupMute);
		}

		System.out.println("Settings loaded (" + reason + ")");

		// At startup the Swing tables are left alone. This path needs alProviders and alEPGURLs to
		// be filled before guiUpdate copies them.
		if (guiReady)
			guiUpdate();
	}

	/**
	 * Save all settings: properties, providers and EPG sources as the URL tables hold them, every
	 * result channel in list order, GUI mode and volume.
	 * 
	 * @param reason
	 *            Reason, only logged.
	 */
	public void saveSettings(String reason) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Builds an empty document with a Settings root element and no namespace.
			Document doc = builder.getDOMImplementation().createDocument("", "Settings", null);
			Element root = doc.getDocumentElement();
			root.setAttribute("version", LanbeTo.APP_VERSION);

			Element eGUI = doc.createElement("GUI");
			eGUI.setAttribute("guiMode", "" + lanbeTo.getGUIMode());
			// The volume and mute state come from the display as it is now; loading puts them only
			// into startupVolume and startupMute.
			eGUI.setAttribute("volume", "" + lanbeTo.display.getVolume());
			eGUI.setAttribute("mute", "" + lanbeTo.display.isMute());
			root.appendChild(eGUI);

			Properties props = lanbeTo.props;
			Element eProps = doc.createElement("Properties");
			// Null properties are left out of the file, so a later load keeps whatever value props
			// holds at that time.
			setString(eProps, "guiLanguage", props.guiLanguage);
			setString(eProps, "xbmcPlaylistFile", props.xbmcPlaylistFile);
			setString(eProps, "logosDir", props.logosDir);
			setString(eProps, "epgFile", props.epgFile);
			setString(eProps, "udpxyServer", props.udpxyServer);
			setString(eProps, "newChannelsGroupName", props.newChannelsGroupName);
			setString(eProps, "downloadEPGOnlyOn", props.downloadEPGOnlyOn);
			setString(eProps, "mediaFilesDirectory", props.mediaFilesDirectory);
			setString(eProps, "renderPriority", props.renderPriority);
			setString(eProps, "defaultDeintMode", props.defaultDeintMode);
			// Booleans and ints are written as plain text through string concatenation, the form
			// that getBoolean and getInt parse back.
			eProps.setAttribute("startupDownloadPlaylists", "" + props.startupDownloadPlaylists);
			eProps.setAttribute("startupDownloadEPG", "" + props.startupDownloadEPG);
			eProps.setAttribute("startupCheckChannelsSignal", "" + props.startupCheckChannelsSignal);
			eProps.setAttribute("startupInTray", "" + props.startupInTray);
			eProps.setAttribute("checkOnlyUDPChannels", "" + props.checkOnlyUDPChannels);
			eProps.setAttribute("autoDownloadPlaylistsEnabled", "" + props.autoDownloadPlaylistsEnabled);
			eProps.setAttribute("autoDownloadEPGEnabled", "" + props.autoDownloadEPGEnabled);
			eProps.setAttribute("autoCheckChannelsSignalEnabled", "" + props.autoCheckChannelsSignalEnabled);
			eProps.setAttribute("changeRefreshRate", "" + props.changeRefreshRate);
			eProps.setAttribute("fitWidth", "" + props.fitWidth);
			eProps.setAttribute("hideChannelsList", "" + props.hideChannelsList);
			eProps.setAttribute("autoDownloadPlaylistsPeriod", "" + props.autoDownloadPlaylistsPeriod);
			eProps.setAttribute("autoDownloadEPGPeriod", "" + props.autoDownloadEPGPeriod);
			eProps.setAttribute("autoCheckChannelsSignalPeriod", "" + props.autoCheckChannelsSignalPeriod);
			eProps.setAttribute("channelsWaitingTimeout", "" + props.channelsWaitingTimeout);
			eProps.setAttribute("checkingSignalTriesQnt", "" + props.checkingSignalTriesQnt);
			eProps.setAttribute("fullscreenDisplay", "" + props.fullscreenDisplay);
			// Written as Float.toString, which Float.parseFloat reads back when loading.
			eProps.setAttribute("zoomSDMedia", "" + props.zoomSDMedia);
			root.appendChild(eProps);

			// Cell edits are committed only to the tables, so providers and EPG sources are taken
			// from their rows.
			Element eProviders = doc.createElement("Providers");
			JTable jtProvidersURLs = lanbeTo.jtProvidersURLs;
			// Row index order becomes the Provider element order, and so the alProviders order
			// after the next load.
			for (int i = 0; i < jtProvidersURLs.getRowCount(); i++) {
				Element eProvider = doc.createElement("Provider");
				eProvider.setAttribute("name", getCell(jtProvidersURLs, i, 0));
				eProvider.setAttribute("url", getCell(jtProvidersURLs, i, 1));
				eProvider.setAttribute("encoding", getCell(jtProvidersURLs, i, 2));
				// Only a Boolean.TRUE cell means XSPF; a null or any other value saves as M3U.
				eProvider.setAttribute("format", "" + (Boolean.TRUE.equals(jtProvidersURLs.getValueAt(i, 3)) ? ProviderData.TYPE_XSPF : ProviderData.TYPE_M3U));
				// guiUpdate shows "" in this column for M3U rows, so an M3U provider saves an
				// empty epgName.
				eProvider.setAttribute("epgName", getCell(jtProvidersURLs, i, 4));
				eProviders.appendChild(eProvider);
			}
			root.appendChild(eProviders);

			Element eEPGURLs = doc.createElement("EPGURLs");
			JTable jtEPGURLs = lanbeTo.jtEPGURLs;
			for (int i = 0; i < jtEPGURLs.getRowCount(); i++) {
				Element eEPGURL = doc.createElement("EPGURL");
				eEPGURL.setAttribute("shortName", getCell(jtEPGURLs, i, 0));
				eEPGURL.setAttribute("url", getCell(jtEPGURLs, i, 1));
				// Same rule as the format column: only Boolean.TRUE is saved as true.
				eEPGURL.setAttribute("jtv", "" + Boolean.TRUE.equals(jtEPGURLs.getValueAt(i, 2)));
				eEPGURL.setAttribute("fileEncoding", getCell(jtEPGURLs, i, 3));
				eEPGURL.setAttribute("dataEncoding", getCell(jtEPGURLs, i, 4));
				eEPGURLs.appendChild(eEPGURL);
			}
			root.appendChild(eEPGURLs);

			// All result channels, hidden, lost and without signal too; the list order is the
			// user's channel order.
			Element eChannels = doc.createElement("Channels");
			// The file is written from alResultChannels, but a channel load fills alXBMCChannels.
			for (ChannelInfo channelInfo : lanbeTo.alResultChannels) {
				Element eChannel = doc.createElement("Channel");
				setString(eChannel, "name", channelInfo.name);
				setString(eChannel, "line1", channelInfo.line1);
				setString(eChannel, "line2", channelInfo.line2);
				setString(eChannel, "provider", channelInfo.provider);
				setString(eChannel, "tvgId", channelInfo.tvgId);
				setString(eChannel, "tvgName", channelInfo.tvgName);
				setString(eChannel, "tvgLogo", channelInfo.tvgLogo);
				// Numeric and boolean fields are always written, so they read back exactly, while
				// null strings read back as their defaults.
				eChannel.setAttribute("tvgShift", "" + channelInfo.tvgShift);
				setString(eChannel, "groupTitle", channelInfo.groupTitle);
				eChannel.setAttribute("radio", "" + channelInfo.radio);
				setString(eChannel, "xbmcName", channelInfo.xbmcName);
				eChannel.setAttribute("hide", "" + channelInfo.hide);
				eChannel.setAttribute("lost", "" + channelInfo.lost);
				eChannel.setAttribute("noSignal", "" + channelInfo.noSignal);
				setString(eChannel, "addDate", channelInfo.addDate);
				setString(eChannel, "deintMode", channelInfo.deintMode);
				setString(eChannel, "aspectRatio", channelInfo.aspectRatio);
				setString(eChannel, "zoom", channelInfo.zoom);
				eChannel.setAttribute("audioTrack", "" + channelInfo.audioTrack);
				eChannels.appendChild(eChannel);
				// the popup menu offers the groups of the saved channels, new ones included
				if (channelInfo.groupTitle != null)
					lanbeTo.hsGroupTitles.add(channelInfo.groupTitle);
			}
			root.appendChild(eChannels);

			// The "indent" and "encoding" keys are the standard output property names for indented
			// UTF-8 output.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty("indent", "yes");
			transformer.setOutputProperty("encoding", "UTF-8");
			// try-with-resources closes the writer even when transform throws. "UTF8" is Java's
			// alias for the same charset declared above.
			try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(LanbeTo.appDataDir + "settings.xml"), "UTF8")) {
				transformer.transform(new DOMSource(doc), new StreamResult(osw));
			}
			System.out.println("Settings saved (" + reason + ")");
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			System.err.println("Settings not saved (" + reason + "): " + e.getMessage());
			lanbeTo.statusLine.setText(LanbeTo.getMessage("messageDialog.errorSavingSettingsFile"), false);
		}
	}

	/**
	 * Fill the providers and EPG sources tables from their lists (row index = list index). A row
	 * keeps the status that the row of the same name showed.
	 */
	public void guiUpdate() {
		// Statuses are collected before setRowCount(0) clears the rows. For example, a provider
		// still named "ProvA" keeps its "OK", while a renamed one starts with "".
		DefaultTableModel dtmProvURLs = (DefaultTableModel) lanbeTo.jtProvidersURLs.getModel();
		HashMap<Object, Object> statuses = getStatuses(dtmProvURLs);
		dtmProvURLs.setRowCount(0);
		for (ProviderData p : lanbeTo.alProviders) {
			// The EPG name cell is filled only for XSPF rows; M3U rows show "" whatever epgName
			// holds.
			Object data[] = {p.name, p.url, p.encoding, Boolean.valueOf(p.format == ProviderData.TYPE_XSPF), (p.format == ProviderData.TYPE_XSPF) ? p.epgName : "", statuses.getOrDefault(p.name, "")};
			dtmProvURLs.addRow(data);
		}
		// Tells the listeners about the change after all rows are added.
		dtmProvURLs.fireTableDataChanged();

		DefaultTableModel dtmEPGURLs = (DefaultTableModel) lanbeTo.jtEPGURLs.getModel();
		statuses = getStatuses(dtmEPGURLs);
		dtmEPGURLs.setRowCount(0);
		for (EPGURLData e : lanbeTo.alEPGURLs) {
			// EPG statuses are matched by shortName, the first column of this table.
			Object data[] = {e.shortName, e.url, Boolean.valueOf(e.jtv), e.fileEncoding, e.dataEncoding, statuses.getOrDefault(e.shortName, "")};
			dtmEPGURLs.addRow(data);
		}
		dtmEPGURLs.fireTableDataChanged();
	}

	/**
	 * Status column (5) of each row by the name in column 0.
	 */
	private static HashMap<Object, Object> getStatuses(DefaultTableModel model) {
		HashMap<Object, Object> statuses = new HashMap<Object, Object>();
		// When two rows share a name, the later row's status overwrites the earlier one, and both
		// rebuilt rows get it.
		for (int i = 0; i < model.getRowCount(); i++)
			statuses.put(model.getValueAt(i, 0), model.getValueAt(i, 5));
		return statuses;
	}

	/**
	 * Table cell as text, a null cell as "".
	 */
	private static String getCell(JTable table, int row, int col) {
		Object value = table.getValueAt(row, col);
		// Converting null to "" keeps setAttribute from getting null, so empty cells save as empty
		// attributes.
		return value == null ? "" : value.toString();
	}

	/**
	 * Set the attribute only for a non-null value.
	 */
	private static void setString(Element e, String name, String value) {
		// An empty string is still written, so "" comes back as "" while null comes back as the
		// caller's default.
		if (value != null)
			e.setAttribute(name, value);
	}

	private static String getString(Element e, String name, String def) {
		// A present but empty attribute gives "", not def.
		return e.hasAttribute(name) ? e.getAttribute(name) : def;
	}

	private static boolean getBoolean(Element e, String name, boolean def) {
		// Boolean.parseBoolean is true only for "true" in any case; "1" or "yes" give false.
		return e.hasAttribute(name) ? Boolean.parseBoolean(e.getAttribute(name)) : def;
	}

	private static int getInt(Element e, String name, int def) {
		// Absent and malformed values both give def; only a malformed one is logged.
		if (!e.hasAttribute(name))
			return def;
		try {
			return Integer.parseInt(e.getAttribute(name));
		} catch (NumberFormatException nfe) {
			System.err.println("Bad " + name + " in settings: " + e.getAttribute(name));
			return def;
		}
	}
}

package lanbeto;
import java.awt.TrayIcon;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import player.Display;

import utils.FilesDownloader;
import utils.UDPXY;

import xmltv.EPGChannelInfo;

public class LanbeTo {
	
	/**
	 * Working directory where playlists, TV guides, properties and log files are loaded/saved. 
	 */
	public static String appDataDir = "."+File.separator;
	
	
	/**
	 * Default logos directory, if available
	 */
	public static String defaultLogosDir = null;
	
	/**
	 * Table with result channels
	 */
	public JTable jtResultTable = null;
	
	/**
	 * Table with logo files
	 */
	private JTable jtLogos = null;
		
	/*
	 * Object which reads playlists.
	 */
	private PlaylistLoader playlistLoader = null;
			
	
	/**
	 * Array with XBMC channels.
	 */
	ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<>();
	
	/**
	 * Array with provider channels.
	 */	
	private ArrayList<ChannelInfo> alProvChannels = new ArrayList<>();
	
	/**
	 * Result channels to display and store to xbmc playlist.
	 */
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<>();
	
	
	/**
	 * Table with EPG programs of currently selected channel.
	 */
	JTable jtEPG = null;
	
	/**
	 * Array with EPG programs. For each channel in this array is program list on specific channel.
	 */
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
	
	/**
	 * Label with channels count.
	 */
	private JLabel jlChannels = null;
	
	/**
	 * Providers information - Array
	 */
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();
	
	/**
	 * EPG URLs - Array
	 */
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
	
	/**
	 * Count of all result channels
	 */
	private int allChannelsQnt = 0;
	
	/**
	 * Channels to store to XBMC m3u file (excluding hidden, no signal)
	 */
	private int xbmcChannelsQnt = 0;
	
	/**
	 * Application properties
	 */
	public Properties props = new Properties();
	 
	/**
	 * Tray icon
	 */
	private TrayIcon trayIcon = null;
	
	/**
	 * EPG reloader
	 */
	private Thread epgReloader = null;
	
	/**
	 * EPG saver
	 */
	private Thread epgSaver = null;
	
	/**
	 * Display object.
	 */
	Display display;
	
	/**
	 * Status line object
	 */
	public StatusLine statusLine;
	
	/**
	 * Stage to use for data reload.
	 */
	private int reloadAllDataStage = 0;
	
	/*
	 * Timer restarted to run the data reload.
	 */
	private Timer timer = null;
	
	/**
	 * Reference to settings window
	 */
	private Settings settings = null;
	
	/**
	 * Logo/background downloader
	 */
	public FilesDownloader filesDownloader = null;
	
	/**
	 * Messages
	 */
	private static ResourceBundle messages = null;
	
	/**
	 * Date formatter for the date a channel was added
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	/**
	 * Reload all playlist/EPG/TV tables data: playlists, EPG file data
	 */
	void reloadAllData() {
		reloadAllData(1);
	}	
	
	/**
	 * Reload only specific files.
	 * @param stage Integer - stage to use
	 */
	void reloadAllData(int stage) {
		// The stage is stored before the restart, so several calls within the timer delay collapse
		// into one run that uses the last stage given.
		reloadAllDataStage = stage;
		timer.restart();
	}

	/**
	 * Reload playlist data in memory.
	 * @param providerOrdering - If <i>true</i> then save in final table order from provider 
	 * and not compare to XBMC channels (xbmc ordering)
	 */
	private void reloadPlaylistData(boolean providerOrdering) {
		// Settings are loaded first because providers, logos dir and the new-channel group name
		// come from them.
		settings.loadSettings(true, "reload playlist data");		
		reloadProvPlaylists();
		createResultAndLostPlaylist(providerOrdering);
		updateResultTable();
	}
	
	/**
	 * Strip the part of the stream URL that may differ between playlists: for torrent-tv.ru the last path segment,
	 * otherwise everything before "UDP".
	 * @param line2	Address line
	 * @return modified line
	 */
	private String formCorrectStreamLine2(String line2) {
		String url = line2;		
		   
		// For this host, the last path segment is dropped, e.g. ".../x/abc/123" becomes
		// ".../x/abc".
		if (url.toUpperCase().indexOf("TORRENT-TV.RU")!=-1) {
			int torrentTvPos = url.lastIndexOf("/");
			if (torrentTvPos!=-1) {
				url = url.substring(0,torrentTvPos);
			}
		}
		else {
			//check if we have UDP 
			int udpPos = line2.toUpperCase().indexOf("UDP");
			url = udpPos==-1?line2:line2.substring(udpPos);
		}
		return url;
	}
	
	/**
	 * Check if logo is already downloaded in logos directory
	 * @param url Logo URL
	 * @return null if logo path is not set correctly or filename (without path) of logo
	 */
	private String checkLogoDownloadedAndAddToDownloadIfNeeded(String url) {
		
		// check if logo exists - get logo file
		int pos = url.lastIndexOf("/");
		if (pos==-1 || url.length()-1<=pos) return null;
		
		// check if dir exists
		File logoDir = new File(props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir);
		if (!logoDir.exists() || !logoDir.isDirectory()) {
			return null;
		}
		
		// check if logo already downloaded
		String logoFilename = url.substring(pos+1);
		File logoFile = new File((props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir)+File.separator+logoFilename);
		if (!isFileInsideDir(logoDir, logoFile)) return null;
		if (logoFile.exists()) return logoFilename;
		
		// if downloader is already running, don't add the download
		if (filesDownloader!=null && filesDownloader.isAlive()) {
			return logoFilename;
		}
		
		// schedule download - file doesn't exist
		if (filesDownloader==null) {
			filesDownloader = new FilesDownloader(this); 
		}
		filesDownloader.addDownload(new String[]{logoFilename, (props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir)+File.separator+logoFilename, url});
		return logoFilename;
		
	}
	
	/**
	 * Check if file is located inside given directory
	 * @param dir Directory
	 * @param file File
	 * @return <i>true</i> if file resolves to an entry below the directory
	 */
	private static boolean isFileInsideDir(File dir, File file) {
		try {
			java.nio.file.Path dirPath = dir.getCanonicalFile().toPath();
			java.nio.file.Path filePath = file.getCanonicalFile().toPath();
			// The directory itself does not count as inside, so a name that resolves back to the
			// directory is rejected too. Any IOException while resolving is treated as outside.
			return !filePath.equals(dirPath) && filePath.startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Create result playlist by matching XBMC channels against provider channels by name and stream URL.
	 * Unmatched XBMC channels are marked lost, unmatched provider channels are added as new.
	 * @param providerOrdering boolean - If <i>true</i> then save in final table order from provider 
	 * and not compare to XBMC channels (xbmc ordering)
	 */
	private void createResultAndLostPlaylist(boolean providerOrdering) {
			
		//clear arrays, before usage
		alResultChannels.clear();
		int newChannelsQnt = 0;
		int lostChannelsQnt = 0;
		int restoredChannelsQnt = 0;
		ChannelInfo channelInfo = null;
		String chId = "";
		String url = "";
		Date now = new Date();
		
		
		//default ordering
		if (!providerOrdering) {		
			
			for (int i=0; i<alXBMCChannels.size(); i++) {
				channelInfo = (ChannelInfo)alXBMCChannels.get(i);				
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);						
	
				boolean found=false;
				// The loop runs backwards so remove(j) does not shift entries still to be checked.
				// With duplicate keys, the last provider entry is the one matched.
				for (int j=alProvChannels.size()-1; j>=0; j--) {
					url = formCorrectStreamLine2(((ChannelInfo)alProvChannels.get(j)).line2);
					if (chId.equals(((ChannelInfo)alProvChannels.get(j)).name + url)) {
						found=true;
						
						// A matched XBMC channel keeps its own settings and takes only the
						// provider's current stream URL and provider.
						channelInfo.line2 = alProvChannels.get(j).line2;
						channelInfo.provider = alProvChannels.get(j).provider;
						if (channelInfo.lost) {
							// Only channels that were lost before count as restored, and only
							// newly lost ones count as lost, so repeated reloads do not report the
							// same change again.
							restoredChannelsQnt++;
						}
						channelInfo.lost = false;
						alResultChannels.add(channelInfo);
						alProvChannels.remove(j);
						break;
					}
				}
				if (!found) {
					if (!channelInfo.lost) {
						lostChannelsQnt++;	
					}
					channelInfo.lost = true;
					alResultChannels.add(channelInfo);
				}
			}
			
			// Matched provider channels were removed above, so every one left is new.
			newChannelsQnt = alProvChannels.size();
			for(int i=0; i<alProvChannels.size(); i++) {
				channelInfo = alProvChannels.get(i);
				
				//set default term for group name				
				if (alProvChannels.get(i).groupTitle==null && props.newChannelsGroupName!=null) {
					channelInfo.groupTitle = props.newChannelsGroupName;
				}
				
				//check if there is tvg-logo
				if (alProvChannels.get(i).logoURL!=null && ((props.logosDir!=null && props.logosDir.length()>0) || defaultLogosDir!=null)) {
					alProvChannels.get(i).tvgLogo = checkLogoDownloadedAndAddToDownloadIfNeeded(alProvChannels.get(i).logoURL);
				}
				
				//change date
				alProvChannels.get(i).addDate = dateFormatter.format(now);
				
				alResultChannels.add(channelInfo);				
			}
		}
		
		//provider ordering		
		else {
			for (int i=0; i<alProvChannels.size(); i++) {
				channelInfo = alProvChannels.get(i);				
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);						
				boolean found=false;
				// Matched entries are removed from alXBMCChannels, so the loop below sees only
				// XBMC channels with no provider match.
				for (int j=alXBMCChannels.size()-1; j>=0; j--) {
					url = formCorrectStreamLine2(((ChannelInfo)alXBMCChannels.get(j)).line2);
					if (chId.equals(alXBMCChannels.get(j).name + url)) {
						found=true;
						ChannelInfo xbmcChannelInfo = alXBMCChannels.get(j);
						xbmcChannelInfo.line2 = channelInfo.line2;
						xbmcChannelInfo.provider = channelInfo.provider;
						if (xbmcChannelInfo.lost) {
							restoredChannelsQnt++;
						}
						xbmcChannelInfo.lost = false;
						alResultChannels.add(xbmcChannelInfo);
						alXBMCChannels.remove(j);
						break;
					}
				}
				if (!found) {
					newChannelsQnt++;
					
					//set default term for group name				
					if (alProvChannels.get(i).groupTitle==null && props.newChannelsGroupName!=null) {
						channelInfo.groupTitle = props.newChannelsGroupName;
					}
					
					//check if there is tvg-logo
					if (alProvChannels.get(i).logoURL!=null && ((props.logosDir!=null && props.logosDir.length()>0) || defaultLogosDir!=null)) {
						alProvChannels.get(i).tvgLogo = checkLogoDownloadedAndAddToDownloadIfNeeded(alProvChannels.get(i).logoURL);
					}
					
					//change date
					alProvChannels.get(i).addDate = dateFormatter.format(now);
				
					alResultChannels.add(channelInfo);
				}					
			}
	
			// Unmatched XBMC channels go after all provider channels, marked lost.
			for (int i=0; i<alXBMCChannels.size(); i++) {
				channelInfo = alXBMCChannels.get(i);
			
				if (!channelInfo.lost ) {
					lostChannelsQnt++;	
				}
				channelInfo.lost = true;
				alResultChannels.add(channelInfo);
			}			
		}
				
				
		//start scheduled logo downloads
		if (filesDownloader!=null && filesDownloader.isHasDownloads()) {
			// Downloads queued by checkLogoDownloadedAndAddToDownloadIfNeeded start only once,
			// after all channels are processed.
			filesDownloader.start();
		}
		//if we have new, restored or lost channels, update xbmc playlist and display notification
		if (newChannelsQnt>0 || restoredChannelsQnt>0 || lostChannelsQnt>0) {
			String message = "";
			if (newChannelsQnt>0) {
				message = newChannelsQnt+" "+messages.getString("text.newChannels");
			}
			if (restoredChannelsQnt>0) {
				if (message.length()>0) {
					message +=", ";					 
				}
				message += restoredChannelsQnt+" "+messages.getString("text.restoredChannels");
			}
			if (lostChannelsQnt>0) {
				if (message.length()>0) {
					message +=", ";								
				}
				message += lostChannelsQnt+" "+messages.getString("text.lostChannels");
			}
			message += " "+messages.getString("text.channelsDetected");
						
			//load new channels to XBMC playlist
			if (props.xbmcPlaylistFile!=null && props.xbmcPlaylistFile.length()>0) {
				ConnectorXBMC connectorXBMC = new ConnectorXBMC(this,message);
				connectorXBMC.start();
			}
			
			display.showNotification(messages.getString("text.update"), message);
			if (trayIcon!=null) {
				trayIcon.displayMessage("Perfect Player", message, TrayIcon.MessageType.INFO);
			}
		}
	}
		
	/**
	 * Reload provider playlists.
	 * @return <i>true</i> if at least one playlist of provider was loaded
	 */
	private boolean reloadProvPlaylists() {
		jtResultTable.getSelectionModel().clearSelection();
		clearResultTable();			
		alProvChannels.clear(); 
		
		//we don't check if file exists or not (handled in load function)
		boolean loaded = false;

		for (int i=0; i<alProviders.size(); i++) {
			int res;
			// Format 2 is read as XSPF, any other value as M3U. The file is named after the
			// provider inside appDataDir.
			String filename = alProviders.get(i).name+(alProviders.get(i).format==2?".xspf":".m3u");
			String providerURL = alProviders.get(i).url;
			
			if (playlistLoader==null) {
				playlistLoader = new PlaylistLoader();
			}
			
			if (alProviders.get(i).format==2) {
				res = playlistLoader.loadXSPF(appDataDir+filename, alProviders.get(i).epgName, alProvChannels, providerURL);
			}
			else {
				res = playlistLoader.loadM3U(appDataDir+filename, alProvChannels, providerURL, true);	
			}
			
			// -1 means not found and -2 a read error. Any other result counts as loaded.
			if (res==-1) {
				statusLine.setText("<html><B>"+messages.getString("messageStatus.provPlaylistFileNotFound")+":</B> "+filename+"</html>",false);										
			}
			else if (res==-2) {
				statusLine.setText("<html><B>"+messages.getString("messageStatus.provPlaylistFileErrorReading")+":</B> "+filename+"</html>",false);
			}
			else {
				loaded=true;
			}			
		}			
			
		return loaded;
	}
		
	/**
	 * Load logos in table
	 * @return <i>true</i> if logos dir exists
	 */
	private boolean reloadLogosDir() {
		jtLogos.getSelectionModel().clearSelection();
		
		DefaultTableModel dtmLogos = (DefaultTableModel)jtLogos.getModel(); 
		dtmLogos.setRowCount(0);
		
		// No logos directory is configured, so an empty table is a valid result.
		if (defaultLogosDir==null && (props.logosDir==null || props.logosDir.length()==0)) return true;
		
		File logosDir = new File(props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir);
		// listFiles returns null when the path is not a directory or cannot be read.
		File[] logoFiles = logosDir.listFiles();
		
		
		//if logos dir is not set correctly
		if (logoFiles==null) {
			statusLine.setText(messages.getString("messageStatus.selectCorrectLogosDir"), false);
			return false;
		}
		// Sorting gives a stable, name-ordered logo list. Subdirectories are skipped below.
		Arrays.sort(logoFiles);
		for (int i=0; i<logoFiles.length; i++) {
			if (!logoFiles[i].isDirectory()) {
				String[] filename = {logoFiles[i].getName()};			
				dtmLogos.addRow(filename);
			}
		}
		dtmLogos.fireTableDataChanged();

		return true;
	}

	/**
	 * Reload EPG file.
	 * @return <i>true</i> if provided in settings
	 */
	private boolean reloadEPGFile() {
		//reset EPG table
		if (alEPGChannelInfo!=null) {
			alEPGChannelInfo.clear();
			DefaultTableModel dtmEPG = (DefaultTableModel)jtEPG.getModel(); 
			dtmEPG.setRowCount(0);			
		}
		// With no EPG sources, the reload skips straight to stage 2. Otherwise EPGReloader runs in
		// its own thread.
		if (alEPGURLs==null || alEPGURLs.size()==0) {			
			reloadAllData(2);
			return false;											
		}
		else {
			jtEPG.getSelectionModel().clearSelection();				
			epgReloader = new EPGReloader(this, alEPGURLs);
			epgReloader.start();
			return true;
		}
		
	}
				
	/**
	 * Save XBMC playlist m3u file
	 * @param updateDisplayLogos boolean - Should we update logos on display or not
	 * @return <i>false</i> if could be not saved
	 * 
	 */
	private boolean saveResultPlaylist(boolean updateDisplayLogos) {
		
		allChannelsQnt = alResultChannels.size();
		xbmcChannelsQnt = 0;
		// These counts exclude hidden and no-signal channels, but the file below still gets every
		// result channel.
		for (int i=0; i<alResultChannels.size(); i++) {
			if (alResultChannels.get(i).noSignal==false && alResultChannels.get(i).hide==false) {
				xbmcChannelsQnt++;
			}
		}
			
		if (props.xbmcPlaylistFile!=null && props.xbmcPlaylistFile.length()>0) {
			//store data to XBMC playlist
			try {
				File fileXBMCPlaylist = new File(props.xbmcPlaylistFile);
				fileXBMCPlaylist.createNewFile();
				// Opened with append false, so the playlist is rewritten from scratch each time.
				FileOutputStream fosXBMCPlaylist = new FileOutputStream(fileXBMCPlaylist, false);
				PrintWriter pwXBMCPlaylist= new PrintWriter(new OutputStreamWriter(fosXBMCPlaylist, "UTF8"));
				pwXBMCPlaylist.println("#EXTM3U");
				
				ChannelInfo channelInfo = null;
				for (int i=0; i<alResultChannels.size(); i++) {
					channelInfo = alResultChannels.get(i);
					String pom = "";
					// The prefix is line1 up to the first space or comma, whichever comes first.
					// For example "#EXTINF:-1 tvg-id=\"a\",Name" gives "#EXTINF:-1".
					int pos1 = channelInfo.line1.indexOf(" ");				
					int pos2 = channelInfo.line1.indexOf(",");			
					if (pos1!=-1 && (pos1<pos2 || pos2==-1)) {
						pom  = channelInfo.line1.substring(0, pos1);
					}
					else if (pos2!=-1) {
						pom = channelInfo.line1.substring(0, pos2); 
					}
					else {
						// With neither separator, line1 on the channel itself is replaced by the
						// bare prefix.
						channelInfo.line1 = "#EXTINF:-1";
						pom = channelInfo.line1;
					}					
					
					
					if (channelInfo.tvgId!=null) {
						pom  = pom + " tvg-id=\""+channelInfo.tvgId+"\"";
					}
					if (channelInfo.tvgName!=null) {
						// Spaces become underscores, e.g. "News HD" becomes "News_HD".
						pom  = pom + " tvg-name=\""+channelInfo.tvgName.replaceAll(" ", "_")+"\"";
					}
					if (channelInfo.tvgLogo!=null) {
						pom  = pom + " tvg-logo=\""+channelInfo.tvgLogo+"\"";
					}
					// A shift of 0 is the default and is left out.
					if (channelInfo.tvgShift!=0) {
						pom  = pom + " tvg-shift=\""+channelInfo.tvgShift+"\"";
					}
					if (channelInfo.groupTitle!=null) {
						pom  = pom + " group-title=\""+channelInfo.groupTitle+"\"";
					}
					if (channelInfo.radio) {
						pom  = pom + " radio=\"true\"";
					}
					// The XBMC name overrides the provider name when set.
					pom = pom + ","+(channelInfo.xbmcName!=null?channelInfo.xbmcName:channelInfo.name);
								
					pwXBMCPlaylist.println(pom);
					pwXBMCPlaylist.println(UDPXY.formatURL(channelInfo.line2, props.udpxyServer));	//this will now contain complete URL					
				}
				
				pwXBMCPlaylist.close();
				System.out.println("XBMC playlist file saved");
				
			} catch (IOException e) {
				statusLine.setText(messages.getString("messageStatus.cannotWriteGeneratedPlaylist"), false);
				// On a write failure, the table and display are not refreshed.
				return false;
			}
		}
		  
		//show channels on table, display logos or not (because url tvg-logo could be changed!)
		setShowChannelsAndEPGtoDisplay(updateDisplayLogos);
		return true;
	}
			
	/**
	 * Save EPG data to file
	 * @return <i>false</i> if there is no EPG data or no EPG file configured in settings
	 */
	private boolean saveResultEPG() {
		
		if (alEPGChannelInfo!=null && alEPGChannelInfo.size()!=0) {  
			if (props.epgFile==null || props.epgFile.length()==0) {
				// Nothing is saved, but stage 3 still runs so the reload sequence does not stop
				// here.
				reloadAllData(3);
				return false;
			}
			
			epgSaver = new EPGSaver(this, alEPGURLs);
			epgSaver.start();
						
			return true;
		}
		else {
			reloadAllData(3);
			return false;					
		}				
	}
				
	
	/**
	 * Clear result channels table
	 */
	private void clearResultTable() {
		jtResultTable.clearSelection();
		DefaultTableModel dtmResultTable = (DefaultTableModel)jtResultTable.getModel(); 
		dtmResultTable.setRowCount(0);
		
		
		//reset channels count label
		jlChannels.setText(messages.getString("label.channels"));			
	}	
	
}

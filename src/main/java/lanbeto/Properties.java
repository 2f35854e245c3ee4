/*
 * Holds the application's settings as public fields with defaults, plus helpers that interpret
 * some of them. The copy constructor and equals(Properties) cover the same 28 instance fields, so
 * a copy compares equal to its source until one of them changes; a new field has to be added to
 * both. isDownloadEPGonAllowed parses the day list in downloadEPGOnlyOn, isQualityRenderPriority
 * tests renderPriority, and getLocale maps the display name in guiLanguage to a Locale through two
 * parallel arrays.
 */
package lanbeto;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class Properties {
	
	/**
	 * Display names for the language choice; index i pairs with GUI_LANGS[i], and index 0 stands
	 * for the platform default locale.
	 */
	public static final String[] GUI_LANGUAGES = {"Auto","English","Русский"};
	
	/**
	 * Language codes parallel to GUI_LANGUAGES; entry 0 is never read because getLocale returns
	 * Locale.getDefault() for index 0.
	 */
	private static final String[] GUI_LANGS = {"","en","ru"};
	
	public static final String[] RENDER_PRIORITY = {"Quality","Speed"};
	
	public static final String[] DEFAULT_DEINT_MODE = {"Default", "On for IPTV", "On", "Smooth", "Off"};
	
	/**
	 * Stores the display name, not a language code; getLocale translates it.
	 */
	public String guiLanguage = GUI_LANGUAGES[0];
	public String xbmcPlaylistFile = null;
	public String logosDir = null;
	public String epgFile = null;
	public String udpxyServer = null;
	public boolean startupDownloadPlaylists = false; 
	public boolean startupDownloadEPG = false;
	public boolean startupCheckChannelsSignal = false;
	public boolean startupInTray = false;
	public String newChannelsGroupName = null;
	public int autoDownloadPlaylistsPeriod = -1;
	public boolean autoDownloadPlaylistsEnabled = false;
	public int autoDownloadEPGPeriod = -1;
	public boolean  checkOnlyUDPChannels = false;
	public boolean autoCheckChannelsSignalEnabled = false;
	public int autoCheckChannelsSignalPeriod = -1;
	public boolean autoDownloadEPGEnabled = false;
	public int channelsWaitingTimeout = 5;
	/**
	 * Comma-separated day abbreviations such as "Mon,Fri", or null for no restriction.
	 */
	public String downloadEPGOnlyOn = null;
	public int checkingSignalTriesQnt = 1;
	public String mediaFilesDirectory = "";
	public String renderPriority = RENDER_PRIORITY[0];
	public int fullscreenDisplay = 0;
	public boolean changeRefreshRate = false;
	public float zoomSDMedia = 1;
	public boolean fitWidth = false;
	public String defaultDeintMode = DEFAULT_DEINT_MODE[0];
	public boolean hideChannelsList = false;
	
	
	public Properties(){
	}
	
	
	/**
	 * Copies every instance field from props, which must not be null; String fields end up shared
	 * with props, which is harmless because Strings are immutable.
	 */
	public Properties(Properties props){
		guiLanguage = props.guiLanguage;
		xbmcPlaylistFile = props.xbmcPlaylistFile;
		logosDir = props.logosDir;
		epgFile = props.epgFile;
		udpxyServer = props.udpxyServer;
		startupDownloadPlaylists = props.startupDownloadPlaylists; 
		startupDownloadEPG = props.startupDownloadEPG;
		startupCheckChannelsSignal = props.startupCheckChannelsSignal;
		startupInTray = props.startupInTray;
		checkOnlyUDPChannels = props.checkOnlyUDPChannels;
		newChannelsGroupName = props.newChannelsGroupName;
		autoDownloadPlaylistsPeriod = props.autoDownloadPlaylistsPeriod;
		autoDownloadPlaylistsEnabled = props.autoDownloadPlaylistsEnabled;
		autoDownloadEPGPeriod = props.autoDownloadEPGPeriod;
		autoDownloadEPGEnabled = props.autoDownloadEPGEnabled;
		autoCheckChannelsSignalPeriod = props.autoCheckChannelsSignalPeriod;
		autoCheckChannelsSignalEnabled = props.autoCheckChannelsSignalEnabled;
		channelsWaitingTimeout = props.channelsWaitingTimeout;
		downloadEPGOnlyOn = props.downloadEPGOnlyOn;
		checkingSignalTriesQnt = props.checkingSignalTriesQnt;
		fullscreenDisplay = props.fullscreenDisplay;
		zoomSDMedia = props.zoomSDMedia;
		fitWidth = props.fitWidth;
		changeRefreshRate = props.changeRefreshRate;
		mediaFilesDirectory = props.mediaFilesDirectory;
		defaultDeintMode = props.defaultDeintMode;
		renderPriority = props.renderPriority;
		hideChannelsList = props.hideChannelsList;
	}
	
	
	/**
	 * Compares all 28 instance fields. Two null Strings count as equal and a null against a
	 * non-null String differs; primitives, including the float zoomSDMedia, use ==. The parameter
	 * type is Properties, so this overloads Object.equals rather than replacing it, and a null
	 * props throws NullPointerException.
	 */
	public boolean equals(Properties props){
		
		// Each String test reads (both null) or (this non-null and equal to the other); the
		// mediaFilesDirectory test is a ternary with the same meaning.
		if(((guiLanguage == null && props.guiLanguage == null)||(guiLanguage != null && guiLanguage.equals(props.guiLanguage))) &&
			startupDownloadPlaylists == props.startupDownloadPlaylists && startupDownloadEPG == props.startupDownloadEPG && startupCheckChannelsSignal == props.startupCheckChannelsSignal && startupInTray == props.startupInTray && checkOnlyUDPChannels == props.checkOnlyUDPChannels &&
			((xbmcPlaylistFile == null && props.xbmcPlaylistFile == null)||(xbmcPlaylistFile != null && xbmcPlaylistFile.equals(props.xbmcPlaylistFile))) &&
			((logosDir == null && props.logosDir == null)||(logosDir != null && logosDir.equals(props.logosDir))) && 
			((epgFile == null && props.epgFile == null)||(epgFile != null && epgFile.equals(props.epgFile))) &&
			((udpxyServer == null && props.udpxyServer == null)||(udpxyServer != null && udpxyServer.equals(props.udpxyServer))) &&
			((newChannelsGroupName == null && props.newChannelsGroupName == null)||(newChannelsGroupName != null && newChannelsGroupName.equals(props.newChannelsGroupName))) &&
			autoDownloadPlaylistsPeriod == props.autoDownloadPlaylistsPeriod && autoDownloadPlaylistsEnabled == props.autoDownloadPlaylistsEnabled && autoDownloadEPGPeriod == props.autoDownloadEPGPeriod && autoDownloadEPGEnabled == props.autoDownloadEPGEnabled &&
			autoCheckChannelsSignalPeriod == props.autoCheckChannelsSignalPeriod && autoCheckChannelsSignalEnabled == props.autoCheckChannelsSignalEnabled &&
			channelsWaitingTimeout == props.channelsWaitingTimeout && 
			((downloadEPGOnlyOn == null && props.downloadEPGOnlyOn == null)||(downloadEPGOnlyOn != null && downloadEPGOnlyOn.equals(props.downloadEPGOnlyOn))) &&
			checkingSignalTriesQnt == props.checkingSignalTriesQnt &&			
			fullscreenDisplay == props.fullscreenDisplay &&
			zoomSDMedia == props.zoomSDMedia &&
			fitWidth == props.fitWidth &&
			changeRefreshRate == props.changeRefreshRate &&
			((mediaFilesDirectory == null)?props.mediaFilesDirectory == null:mediaFilesDirectory.equals(props.mediaFilesDirectory)) &&
			((defaultDeintMode == null && props.defaultDeintMode == null)||(defaultDeintMode != null && defaultDeintMode.equals(props.defaultDeintMode))) &&			
			((renderPriority == null && props.renderPriority == null)||(renderPriority != null && renderPriority.equals(props.renderPriority))) &&			
			hideChannelsList == props.hideChannelsList)
			return true;
		else
			return false;		
	}
	
	/**
	 * dayOfWeek is a Calendar.DAY_OF_WEEK value. With "Mon,Thu" and Calendar.THURSDAY the second
	 * token matches and true is returned; with Calendar.FRIDAY both tokens miss and the result is
	 * false.
	 */
	public boolean isDownloadEPGonAllowed(int dayOfWeek){
		
		if(downloadEPGOnlyOn == null)
			return true;
		
		
		// Tokens are compared case-insensitively but not trimmed, so "Mon, Thu" yields " Thu",
		// which matches no day; an empty string yields no tokens and so returns false.
		StringTokenizer stDaysOfWeek = new StringTokenizer(downloadEPGOnlyOn, ",");
		
		String day = null;
		
		while(stDaysOfWeek.hasMoreTokens()){
			day = stDaysOfWeek.nextToken();
			
			// A value outside the seven Calendar constants matches no case, so every token is
			// skipped and false is returned.
			switch(dayOfWeek){
				case Calendar.MONDAY:
					if(day.equalsIgnoreCase("Mon"))
						return true;
					break;
				case Calendar.TUESDAY:
					if(day.equalsIgnoreCase("Tue"))
						return true;
					break;	
				case Calendar.WEDNESDAY:
					if(day.equalsIgnoreCase("Wed"))
						return true;					
					break;							
				case Calendar.THURSDAY:
					if(day.equalsIgnoreCase("Thu"))
						return true;					
					break;										
				case Calendar.FRIDAY:
					if(day.equalsIgnoreCase("Fri"))
						return true;					
					break;										
				case Calendar.SATURDAY:
					if(day.equalsIgnoreCase("Sat"))
						return true;					
					break;										
				case Calendar.SUNDAY:
					if(day.equalsIgnoreCase("Sun"))
						return true;					
					break;										
			}				
		}
				
		return false;
	}
	
	
	/**
	 * A null renderPriority counts as "Quality"; any other string, including an unknown one,
	 * returns false.
	 */
	public boolean isQualityRenderPriority(){
		if(renderPriority == null || renderPriority.equals(RENDER_PRIORITY[0]))
			return true;
		else
			return false;
	}
	
	
	/**
	 * Looks guiLanguage up by exact match: "Auto" (index 0) gives Locale.getDefault(), "Русский"
	 * (index 2) gives new Locale("ru"). A null or unrecognised name also falls back to the default
	 * locale.
	 */
	public Locale getLocale(){

		if(guiLanguage != null)
			for(int i = 0; i < GUI_LANGUAGES.length; i++){
				if(GUI_LANGUAGES[i].equals(guiLanguage)){
					if(i == 0)
						return Locale.getDefault();
					else
						return new Locale(GUI_LANGS[i]);					
				}
			}
				
		
		return Locale.getDefault();
	}
}

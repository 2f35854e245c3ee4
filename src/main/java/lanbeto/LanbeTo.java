package lanbeto;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.TrayIcon;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.UIManager;

import player.Display;

import utils.FilesDownloader;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;

public class LanbeTo {

    public static final boolean USE_PROXY = false;

    public static final String APP_VERSION="1.0.7"; //Application version 
    /**
     * This relative default applies only until main replaces it with the APPDATA path.
     */
    public static String appDataDir=""+"."+File.separator;//directory for data for current Windows user "%APPDATA%\PerfectPlayer\" 
    public static String defaultLogosDir=null; //"%APPDATA%\PerfectPlayer\Logos"
    
    public static final int SETTINGS_MODE = 1;
    public static final int PLAY_MODE = 2;
    
    public static final int DOWNLOAD_PLAYLISTS=10004;//special keyCode to download playlists
    public static final int CYCLE_FULLSCREEN=10005;//special keyCode to switch between windowed and fullscreen
    
    public static final int EXIT_PROGRAM = 100;

    public JFrame jfMainWin;

    public JTable jtResultTable;

    private JTable jtLogos;
    private Logo logo;
    private PlaylistLoader playlistLoader=null;

    ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<ChannelInfo>();//gathered after 1st loading of playlist in XBMC format
    private ArrayList<ChannelInfo> alProvChannels = new ArrayList<ChannelInfo>();//gathered after 1st loading of playlist in provider specific format
    
    public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();//gathered after 2nd filtering & merging of "alXBMCChannels" and "alProvChannels"

    
    ArrayList<ChannelInfo> alShowChannels = new ArrayList<ChannelInfo>();// gathered after filtering alResultChannels (if custom playlist used) and in order determined by custom playlist

    ArrayList<EPGChannelInfo> alShowEPG = new ArrayList<EPGChannelInfo>();//filtered EPGs correspond to channels on "jtResultTable"
    JTable jtEPG;
    ArrayList<EPGChannelInfo> alEPGChannelInfo = null;//EPG data for all mapped channels from jtResultTable
    private JLabel jlChannels;
    HashSet<String> hsGroupTitles = new HashSet<String>();

    private JPopupMenu jpmResultChannles;
    JTable jtProvidersURLs;

    ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();

    ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();

    JTable jtEPGURLs;
    private int allChannelsQnt = 0;
    private int xbmcChannelsQnt = 0;

    public Properties props = new Properties();
    private PropertiesDialog propertiesDialog = null;

    private GregorianCalendar gcLastEPGTimelineRepainted = (GregorianCalendar) GregorianCalendar.getInstance();
    GregorianCalendar gcLastPlaylistsDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
    GregorianCalendar gcLastEPGDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
    public GregorianCalendar gcLastCheckChannelsSignal = (GregorianCalendar) GregorianCalendar.getInstance();

    JButton jbDownloadPlaylists;
    JButton jbDownloadEPGs;
    private TrayIcon trayIcon = null;
    private Thread playlistsDownloader = null;
    private Thread epgDownloader = null;
    private Thread epgReloader = null;
    private Thread epgSaver = null;
    Display display;
    private boolean modalDialogShowing = false;
    public StatusLine statusLine;
    private JLabel jlEpgUrl;
    EPGTimeline epgTimeline;
    private boolean startupDownloadPlaylists = true;
    private boolean startupDownloadEPG = true;
    private boolean startupReload = true;
    private boolean needShowSplash = true;
    private boolean needHideSplash = true;
    private boolean startupChannelsSignalCheck = true;
    private int reloadAllDataStage = 0;
    private Timer timer = null;
    DownloadStatusWindow downloadStatusWindow = null;
    private boolean forcedWindowHide = false;
    

    private JPanel jpSettingsMode;
    private int guiMode = SETTINGS_MODE;
    private JPanel jpURLs;
    private JButton jbProperties;
    private JScrollPane jspResultTable;
    private JScrollPane jspEPG;
    private JScrollPane jspLogos;
    private JLabel jlEpg;
    private JLabel jlLogos;
    private JPanel jpEPGControls;
    private JPanel jpResultTableControls;
    private JPanel jpLogosControl;
    private JPanel jpDisplayMode = null;
    private JPanel jpDisplayAndLogo;
    private JPanel jpTop;
    private Settings settings = null;
    public FilesDownloader filesDownloader = null;

    private int[] reloadSelRows = null;
    private int reloadVertScrollBarValue = -1;

    float startupVolume = 1.0f;
    boolean startupMute = false;

    private static ResourceBundle messages = null;

    private static String startupVideoFilename = null;

    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    public static void main(String[] args) {
    	if((args!=null)&&(args.length>0)) {
    		// Only the last argument is kept, so with "a b c" the startup file is "c". It is
    		// stored statically so that the instance created later on the EDT can read it.
    		startupVideoFilename=args[args.length-1]; //take only last parameter
    	}

        // All startup work runs on the Swing event thread, because the look and feel and the
        // components must be set up there.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // The look and feel is set before any component exists. If it fails, the error
                    // is only logged and the default look is kept.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    UIManager.put("TableHeader.background",Color.gray.brighter());
                }
                catch (Exception e) {
                    System.err.println("Error setting native LAF: " + e);
                }
                // appDataDir must be set before lockInstance runs, because the lock file path is
                // built from it; the lock file also lives in the per-user folder, so the
                // single-instance check is per user.
                appDataDir=System.getenv("APPDATA")+File.separator+"LanbeTo"+File.separator;
                // On failure, no window is created, and the EDT task simply ends.
                if(!lockInstance("LanbeTo.lock")) {
                  System.out.println("Another instance of Perfect Player already running");
                  return;
                }
                defaultLogosDir=System.getenv("APPDATA")+File.separator+"LanbeTo"+File.separator+"Logos";
                try {
                	File defLogosDir=new File(defaultLogosDir);
                	defLogosDir.mkdir();
                }catch(Exception e) {
                	System.out.println("Can't create default Logos directory: "+defaultLogosDir);
                	// A null value means the default Logos directory is not used.
                	defaultLogosDir=null;//set usage of default Logos dir to disabled
                }
                try {
                    new LanbeTo();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static boolean lockInstance(final String lockFile) {
        try {
            File adDir=new File(appDataDir);
            adDir.mkdir();//create the path if not exists
            final File file = new File(appDataDir + lockFile);
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file,"rw");
            // tryLock returns null when another process holds the lock. If this JVM already holds
            // it, an exception is thrown instead, and the catch below turns that into false as
            // well.
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                // The RandomAccessFile is deliberately left open, since closing it would release
                // the lock. The lock lasts for the life of the process, and this hook releases it,
                // closes the file and deletes it on a normal JVM exit.
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    public void run() {
                        try {
                            fileLock.release();
                            randomAccessFile.close();
                            file.delete();
                        } catch (Exception e) {
                            System.err.println("Unable to remove lock file: " + lockFile);
                        }
                    }
                });
                return true;
            }
        } 
        catch (Exception e) {
            System.err.println("Unable to create and/or lock file: " + lockFile);
        }
        // Any failure to create the directory, open the file or lock it ends here, so startup
        // treats it the same as another instance already running.
        return false;
    }

    public LanbeTo() {
        settings=new Settings(this);
        // Settings must load before the bundle is chosen, because the locale comes from props,
        // which loadSettings fills.
        settings.loadSettings(false,"startup",false); //load startup parms from user settings
        messages= ResourceBundle.getBundle("resources/Messages", this.props.getLocale());
        // These dialog texts go into UIManager before initialize(), so that every option pane
        // created afterwards shows the localized labels.
        UIManager.put("OptionPane.cancelButtonText", messages.getString("text.cancel"));
        UIManager.put("OptionPane.inputDialogTitle", messages.getString("messageDialog.question"));
        UIManager.put("OptionPane.yesButtonText", messages.getString("text.yes"));
        UIManager.put("OptionPane.noButtonText", messages.getString("text.no"));
        initialize();
    }

}

/*
 * Builds and runs the main window of a TV channel manager. It holds provider playlists, EPG
 * sources and logo files in Swing tables. It merges the provider playlists with the stored channel
 * list into alResultChannels, writes that list out as an M3U playlist and passes the visible
 * channels to the Display. A 500 ms Swing Timer runs timerAction, which performs one step of a
 * staged reload (reloadAllDataStage 1, 2, 3) per tick and waits while any downloader, EPG reloader
 * or saver thread is alive. Table and popup edits change alResultChannels and save settings, then
 * either queue a staged reload through reloadAllData or rebuild at once through saveResultPlaylist
 * and reloadPlaylistData.
 */
package lanbeto;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ResourceBundle;
import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import player.Display;
import player.OSDScreen;

import utils.FilesDownloader;
import utils.UDPXY;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;

/**
 * One instance is created by main on the event thread and owns every table, list and worker-thread
 * reference. The listeners and the Swing timer set up in initialize all run on the event thread
 * and share these fields without further locking.
 */
public class LanbeTo {

    public static final boolean USE_PROXY = false;

    public static final String APP_VERSION="1.0.7"; //Application version 
    /**
     * main replaces this with the APPDATA environment value plus a LanbeTo folder. The trailing
     * separator lets names such as settings.xml, the lock file and provider playlist files be
     * appended directly.
     */
    public static String appDataDir=""+"."+File.separator;//directory for data for current Windows user "%APPDATA%\PerfectPlayer\" 

    /**
     * Fallback logo folder, used wherever props.logosDir is null or empty. When it is null and no
     * logosDir is configured, reloadLogosDir shows an empty table and new channels get no logo
     * lookup.
     */
    public static String defaultLogosDir = null;
    
    /**
     * The two values guiMode takes: the settings layout with all tables, or the display filling
     * the window.
     */
    public static final int SETTINGS_MODE = 1;
    public static final int PLAY_MODE = 2;
    
    public static final int DOWNLOAD_PLAYLISTS=10004;//special keyCode to download playlists
    public static final int CYCLE_FULLSCREEN=10005;//special keyCode to switch between windowed and fullscreen
    
    /**
     * EXIT_PROGRAM, DOWNLOAD_PLAYLISTS and CYCLE_FULLSCREEN are the event codes
     * makeActionIfNotBusy switches on, so each must differ from the others.
     */
    public static final int EXIT_PROGRAM = 100;

    public JFrame jfMainWin;
	
	/**
	 * Table with result channels
	 */
	public JTable jtResultTable = null;
	
	/**
	 * Table with logo files
	 */
	private JTable jtLogos = null;
    /**
     * Preview panel showing the logo file currently selected in jtLogos.
     */
    private Logo logo;
		
	/*
	 * Object which reads playlists.
	 */
	private PlaylistLoader playlistLoader = null;

    /**
     * createResultAndLostPlaylist adds these same objects to alResultChannels, so edits made
     * through result rows change these entries too. In provider ordering mode, matched entries are
     * removed from this list as they are used.
     */
    ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<ChannelInfo>();//gathered after 1st loading of playlist in XBMC format
    /**
     * Refilled by reloadProvPlaylists from every provider file. In default ordering,
     * createResultAndLostPlaylist removes each matched entry, so afterwards the list holds only
     * the channels that are new.
     */
    private ArrayList<ChannelInfo> alProvChannels = new ArrayList<ChannelInfo>();//gathered after 1st loading of playlist in provider specific format

	/**
	 * updateResultTable writes table row i from element i, and every handler indexes this list by
	 * the selected table row. Any change to the order or length must therefore be followed by a
	 * table rebuild before rows are read again.
	 */
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<>();

    
    /**
     * setShowChannelsAndEPGtoDisplay rebuilds this list and hands it to the Display.
     * updateChannelInfoAndSaveSettings also writes per-channel playback values into matching
     * entries here.
     */
    ArrayList<ChannelInfo> alShowChannels = new ArrayList<ChannelInfo>();// gathered after filtering alResultChannels (if custom playlist used) and in order determined by custom playlist

    ArrayList<EPGChannelInfo> alShowEPG = new ArrayList<EPGChannelInfo>();//filtered EPGs correspond to channels on "jtResultTable"
	
	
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
     * Source of the group names in the result-table popup menu. A sorted copy is taken each time
     * the menu opens.
     */
    HashSet<String> hsGroupTitles = new HashSet<String>();

    private JPopupMenu jpmResultChannles;
    JTable jtProvidersURLs;
    /**
     * Element i belongs to row i of jtProvidersURLs. Add and remove change both at the same index,
     * and the name-edit check compares the edited cell against the other entries of this list.
     */
    ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();
	/**
	 * Kept index-aligned with jtEPGURLs in the same way. Its order also sets source priority in
	 * autoConnectEPG.
	 */
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();

    JTable jtEPGURLs;
	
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
    private PropertiesDialog propertiesDialog = null;

    /**
     * All four timestamps start at construction time. Each periodic action in timerAction
     * therefore first runs one full period after startup; a null value would make it run on the
     * next idle tick.
     */
    private GregorianCalendar gcLastEPGTimelineRepainted = (GregorianCalendar) GregorianCalendar.getInstance();
    GregorianCalendar gcLastPlaylistsDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
    GregorianCalendar gcLastEPGDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
    public GregorianCalendar gcLastCheckChannelsSignal = (GregorianCalendar) GregorianCalendar.getInstance();

    JButton jbDownloadPlaylists;
    JButton jbDownloadEPGs;
	 
	/**
	 * Tray icon
	 */
	private TrayIcon trayIcon = null;
    /**
     * While any of these worker threads is alive, timerAction returns early and isBusy reports
     * true.
     */
    private Thread playlistsDownloader = null;
    private Thread epgDownloader = null;
	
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
     * Set around the add-playlist, add-EPG and properties dialogs. It makes isBusy true and stops
     * hideMainWindow from hiding the window unless the hide is forced.
     */
    private boolean modalDialogShowing = false;
	
	/**
	 * Status line object
	 */
	public StatusLine statusLine;
    private JLabel jlEpgUrl;
    EPGTimeline epgTimeline;
    /**
     * One-shot startup flags read by timerAction in this order: playlists download, EPG download,
     * then the first full reload. The reload branch also clears both download flags, so a download
     * that has not started by then never runs.
     */
    private boolean startupDownloadPlaylists = true;
    private boolean startupDownloadEPG = true;
    private boolean startupReload = true;
    /**
     * needShowSplash is cleared on the very first tick. needHideSplash is cleared on the first
     * idle tick, which also starts any file given on the command line.
     */
    private boolean needShowSplash = true;
    private boolean needHideSplash = true;
    /**
     * Cleared at the first stage-3 tick, which runs a signal check only if
     * props.startupCheckChannelsSignal is set.
     */
    private boolean startupChannelsSignalCheck = true;
	
	/**
	 * Stage to use for data reload.
	 */
	private int reloadAllDataStage = 0;
	
	/*
	 * Timer restarted to run the data reload.
	 */
	private Timer timer = null;
    /**
     * While not null, isBusy reports true. The first idle timer tick hides, disposes and nulls it,
     * and showMainWindow shows it again only in settings mode.
     */
    DownloadStatusWindow downloadStatusWindow = null;
    /**
     * Set by hideMainWindow(true). While it is set, only showMainWindow(true) can bring the window
     * back.
     */
    private boolean forcedWindowHide = false;
    

    private JPanel jpSettingsMode;
    /**
     * setGUIMode changes this and swaps the panels; setGUIModeVar changes only the value.
     */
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
    /**
     * Created on the first switch to PLAY_MODE and reused afterwards; it holds only the display.
     */
    private JPanel jpDisplayMode = null;
    private JPanel jpDisplayAndLogo;
    private JPanel jpTop;
	
	/**
	 * Reference to settings window
	 */
	private Settings settings = null;
	
	/**
	 * Logo/background downloader
	 */
	public FilesDownloader filesDownloader = null;

    /**
     * Filled by saveResultTableVisualState before a staged reload, restored at stage 3 and cleared
     * on the next idle tick. A scroll value of -1 means there is nothing to restore.
     */
    private int[] reloadSelRows = null;
    private int reloadVertScrollBarValue = -1;
    /**
     * Passed to the display at the end of initialize.
     */
    float startupVolume = 1.0F;
    boolean startupMute = false;
	
	/**
	 * Messages
	 */
	private static ResourceBundle messages = null;
    /**
     * Taken from the last command-line argument. When set, it forces PLAY_MODE at startup and is
     * played once the splash is hidden.
     */
    private static String startupVideoFilename = null;
	
	/**
	 * Date formatter for the date a channel was added
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Only the last argument is kept: for "a b c.ts" only c.ts is used. All other work runs on the
     * event thread in a fixed order: look and feel, data folder, single-instance lock, logo
     * folder, then the window. A failed lock returns before any window is created.
     */
    public static void main(String[] args) {
    	if((args!=null)&&(args.length>0)) {
    		startupVideoFilename=args[args.length-1]; //take only last parameter
    	}

        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    // A failure here is only logged and the default look and feel stays in use.
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    UIManager.put("TableHeader.background",Color.gray.brighter());
                }
                catch (Exception e) {
                    System.err.println("Error setting native LAF: " + e);
                }
                // appDataDir must be set before lockInstance, which creates this folder and places
                // the lock file in it.
                appDataDir=System.getenv("APPDATA")+File.separator+"LanbeTo"+File.separator;
                if(!lockInstance("LanbeTo.lock")) {
                  System.out.println("Another instance of Perfect Player already running");
                  return;
                }
                // File.mkdir returns false instead of throwing when the folder exists or cannot be
                // made, so defaultLogosDir stays set in those cases. Only an exception disables
                // it.
                defaultLogosDir=System.getenv("APPDATA")+File.separator+"LanbeTo"+File.separator+"Logos";
                try {
                	File defLogosDir=new File(defaultLogosDir);
                	defLogosDir.mkdir();
                }catch(Exception e) {
                	System.out.println("Can't create default Logos directory: "+defaultLogosDir);
                	defaultLogosDir=null;//set usage of default Logos dir to disabled
                }
                // The constructor builds and shows the window. An exception thrown here is only
                // printed.
                try {
                    new LanbeTo();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when this process now holds an exclusive lock on the file. tryLock returns null
     * when another process already holds it. The file and lock stay open for the life of the
     * process, and the shutdown hook releases the lock, closes the file and deletes it. Any I/O
     * failure counts as not locked, and main then creates no window.
     */
    private static boolean lockInstance(final String lockFile) {
        try {
            File adDir=new File(appDataDir);
            adDir.mkdir();//create the path if not exists
            final File file = new File(appDataDir + lockFile);
            final RandomAccessFile randomAccessFile = new RandomAccessFile(file,"rw");
            final FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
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
            // Another process holds the lock, so this file is not needed.
            randomAccessFile.close();
        } 
        catch (Exception e) {
            System.err.println("Unable to create and/or lock file: " + lockFile);
        }
        return false;
    }

    /**
     * Order matters here. Settings are loaded first because the message bundle locale is read from
     * props. The option-pane button texts are set before initialize, which can show dialogs.
     */
    public LanbeTo() {
        settings=new Settings(this);
        settings.loadSettings(false,"startup",false); //load startup parms from user settings
        messages= ResourceBundle.getBundle("resources/Messages", this.props.getLocale());
        UIManager.put("OptionPane.cancelButtonText", messages.getString("text.cancel"));
        UIManager.put("OptionPane.inputDialogTitle", messages.getString("messageDialog.question"));
        UIManager.put("OptionPane.yesButtonText", messages.getString("text.yes"));
        UIManager.put("OptionPane.noButtonText", messages.getString("text.no"));
        initialize();
    }

    /**
     * Builds the settings-mode layout and wires every listener. It then starts the 500 ms timer
     * that performs all data loading, creates the tray and the two TCP event readers, and switches
     * to play mode when needed. No data is loaded here; the first timer ticks do that.
     */
    private void initialize() {
        jfMainWin = new JFrame();
        // DO_NOTHING_ON_CLOSE is set below, so closing exits only when makeActionIfNotBusy accepts
        // it; while busy the click is ignored. Minimizing hides the window to the tray instead, if
        // a tray icon exists.
        jfMainWin.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent arg0) {
                makeActionIfNotBusy(EXIT_PROGRAM);
            }
            @Override
            public void windowIconified(WindowEvent e) {
                iconifyToTrayWindow();
            };
        });

        jfMainWin.setTitle("Perfect Player 1.0.7");
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920x1080 screen this gives 1100x750, and the next line centres the window at (410,
        // 165).
        jfMainWin.setSize(dim.width < 1200 ? 1024 : 1100, dim.height < 1000 ? 700 : 750);
        jfMainWin.setLocation(dim.width / 2 - jfMainWin.getSize().width / 2, dim.height / 2 - jfMainWin.getSize().height / 2);
        jfMainWin.setMinimumSize(new Dimension(1024, 600));
        jfMainWin.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        jpSettingsMode = new JPanel();
        jfMainWin.getContentPane().add(jpSettingsMode, BorderLayout.CENTER);

        // Seven columns: the result table spans columns 0-1, the EPG table 2-4 and the logos table
        // 5-6. Rows 0 (URLs and display), 1 (timeline) and 3 (tables) take the extra height.
        GridBagLayout gbl_jpSettingsMode = new GridBagLayout();
        gbl_jpSettingsMode.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0};
        gbl_jpSettingsMode.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
        gbl_jpSettingsMode.columnWeights = new double[]{1.0, 0.0, 0.0, 3.0, 1.0, 0.0, 0.0};
        gbl_jpSettingsMode.rowWeights = new double[]{1.0, 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
        jpSettingsMode.setLayout(gbl_jpSettingsMode);

        jpTop = new JPanel();
        GridBagConstraints gbc_jpTop = new GridBagConstraints();
        gbc_jpTop.gridwidth = 7;
        gbc_jpTop.fill = GridBagConstraints.BOTH;
        gbc_jpTop.gridx = 0;
        gbc_jpTop.gridy = 0;
        jpSettingsMode.add(jpTop, gbc_jpTop);
        jpTop.setLayout(new BorderLayout(0, 0));

        jpURLs = new JPanel();
        jpTop.add(jpURLs, BorderLayout.CENTER);
        GridBagLayout gbl_jpURLs = new GridBagLayout();
        gbl_jpURLs.columnWidths = new int[]{0, 0, 0};
        gbl_jpURLs.rowHeights = new int[]{0, 0, 0, 0, 0};
        gbl_jpURLs.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_jpURLs.rowWeights = new double[]{0.0, 1.0, 0.0, 1.0, Double.MIN_VALUE};
        jpURLs.setLayout(gbl_jpURLs);

        JLabel lblProvidersPlaylist = new JLabel(messages.getString("label.provPlaylistURLs"));
        GridBagConstraints gbc_lblProvidersPlaylist = new GridBagConstraints();
        gbc_lblProvidersPlaylist.anchor = GridBagConstraints.SOUTHWEST;
        gbc_lblProvidersPlaylist.insets = new Insets(0, 5, 1, 5);
        gbc_lblProvidersPlaylist.gridx = 0;
        gbc_lblProvidersPlaylist.gridy = 0;
        jpURLs.add(lblProvidersPlaylist, gbc_lblProvidersPlaylist);

        JScrollPane jspProvidersURLs = new JScrollPane();
        GridBagConstraints gbc_jspProvidersURLs = new GridBagConstraints();
        gbc_jspProvidersURLs.insets = new Insets(0, 0, 5, 0);
        gbc_jspProvidersURLs.fill = GridBagConstraints.BOTH;
        gbc_jspProvidersURLs.gridwidth = 2;
        gbc_jspProvidersURLs.gridx = 0;
        gbc_jspProvidersURLs.gridy = 1;
        jpURLs.add(jspProvidersURLs, gbc_jspProvidersURLs);

        // Column 4 (EPG name) is drawn grey when the XSPF flag in column 3 is off, matching
        // isCellEditable below. Otherwise the selected row is white and other rows black. Columns
        // 2 and 5 are centred.
        jtProvidersURLs = new JTable() {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                if (col == 4 && !(Boolean)jtProvidersURLs.getValueAt(row, 3))
                    comp.setForeground(Color.gray);
                else if (row == jtProvidersURLs.getSelectedRow())
                    comp.setForeground(Color.white);
                else
                    comp.setForeground(Color.black);
                if (comp instanceof JLabel) {
                    if (col != 2 && col != 5)
                        ((JLabel)comp).setHorizontalAlignment(SwingConstants.LEFT);
                    else
                        ((JLabel)comp).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return comp;
            };
        };
        jtProvidersURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtProvidersURLs.setModel(new DefaultTableModel(
            new Object[][] { },
            new String[] {
                messages.getString("table.providersURLs.name"), messages.getString("table.providersURLs.url"), messages.getString("table.providersURLs.encoding"),
                 messages.getString("table.providersURLs.xspf"), messages.getString("table.providersURLs.epgName"), messages.getString("table.providersURLs.status")
            }
        ) {
            // Column 5 holds the download status and is never editable. Column 4 becomes editable
            // only while column 3 is checked.
            Class[] columnTypes = new Class[] { String.class, String.class, String.class, Boolean.class, String.class, String.class };
            boolean[] columnEditables = new boolean[] {true, true, true, true, true, false};
            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }
            @Override
            public boolean isCellEditable(int row, int column) {
                if (column == 4)
                    return (Boolean)getValueAt(row, 3);
                return columnEditables[column];
            }
        });
        jtProvidersURLs.getTableHeader().setReorderingAllowed(false);
        jtProvidersURLs.getColumnModel().getColumn(0).setMinWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(0).setMaxWidth(160);
        jtProvidersURLs.getColumnModel().getColumn(0).setPreferredWidth(100);
        jtProvidersURLs.getColumnModel().getColumn(1).setPreferredWidth(270);
        jtProvidersURLs.getColumnModel().getColumn(2).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(2).setPreferredWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(2).setMinWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(2).setMaxWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(3).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(3).setPreferredWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(3).setMinWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(3).setMaxWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(4).setMinWidth(40);
        jtProvidersURLs.getColumnModel().getColumn(4).setMaxWidth(160);
        jtProvidersURLs.getColumnModel().getColumn(4).setPreferredWidth(70);
        jtProvidersURLs.getColumnModel().getColumn(5).setResizable(false);
        jtProvidersURLs.getColumnModel().getColumn(5).setPreferredWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(5).setMinWidth(60);
        jtProvidersURLs.getColumnModel().getColumn(5).setMaxWidth(60);
        jspProvidersURLs.setViewportView(jtProvidersURLs);

        // Runs after any text-cell edit (name, URL, encoding or EPG name). A blank name, or one
        // that case-insensitively equals another provider's, is rejected by writing back the name
        // still held in alProviders; renaming row 1 to "tv" while row 0 is "TV" is refused. A
        // rejected edit returns before anything is saved.
        jtProvidersURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent arg0) {
                int selRow = jtProvidersURLs.getSelectedRow();
                if (selRow != -1) {
                    String name = jtProvidersURLs.getValueAt(selRow, 0)+"";
                    String prevName = alProviders.get(selRow).name;
                    if (name.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.provNameCantBeEmpty"),
                                              messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtProvidersURLs.setValueAt(prevName, selRow, 0);
                        return;
                    }
                    for (int i=0; i<alProviders.size(); i++)
                        if (i != selRow && alProviders.get(i).name.equalsIgnoreCase(name)) {
                            JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.provNameMustBeUnique"),
                                                          messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                            jtProvidersURLs.setValueAt(prevName, selRow, 0);
                            return;
                        }
                }
                // Accepted edits are saved and read back, and then a full staged reload is queued.
                settings.saveSettings("provider data changed");
                settings.loadSettings(false, "provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }
            @Override
            public void editingCanceled(ChangeEvent arg0) {
                // do nothing
            }
        });

        // Toggling the XSPF checkbox is saved at once, with no validation.
        jtProvidersURLs.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent arg0) {
                settings.saveSettings("provider data changed");
                settings.loadSettings(false, "provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }
            @Override
            public void editingCanceled(ChangeEvent arg0) {
                // do nothing
            }
        });

        jlEpgUrl = new JLabel(messages.getString("label.epgURLs"));
        GridBagConstraints gbc_jlEpgUrl = new GridBagConstraints();
        gbc_jlEpgUrl.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlEpgUrl.insets = new Insets(0, 5, 1, 5);
        gbc_jlEpgUrl.gridx = 0;
        gbc_jlEpgUrl.gridy = 2;
        jpURLs.add(jlEpgUrl, gbc_jlEpgUrl);

        JPanel jpEPGURLControls = new JPanel();
        GridBagConstraints gbc_jpEPGURLControls = new GridBagConstraints();
        gbc_jpEPGURLControls.anchor = GridBagConstraints.EAST;
        gbc_jpEPGURLControls.insets = new Insets(0, 0, 1, 0);
        gbc_jpEPGURLControls.gridx = 1;
        gbc_jpEPGURLControls.gridy = 2;
        jpURLs.add(jpEPGURLControls, gbc_jpEPGURLControls);
        jpEPGURLControls.setLayout(new BoxLayout(jpEPGURLControls, BoxLayout.X_AXIS));

        JButton jbAddEPG = new JButton();
        jbAddEPG.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// While the dialog is open, isBusy reports true, so exit and remote commands
				// routed through makeActionIfNotBusy are refused.
				modalDialogShowing = true;
				addNewEPGURL();
				modalDialogShowing = false;
			}
		});
        jbAddEPG.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/bluePlus.png")));
        jbAddEPG.setToolTipText(messages.getString("button.tooltip.addNewEPG"));
        jbAddEPG.setPreferredSize(new Dimension(22, 22));
        jbAddEPG.setMinimumSize(new Dimension(22, 22));
        jbAddEPG.setMaximumSize(new Dimension(22, 22));
        jbAddEPG.setMargin(new Insets(0, 0, 0, 0));
        jpEPGURLControls.add(jbAddEPG);

        JButton jbRemoveEPG = new JButton();
        jbRemoveEPG.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				removeEPGURL();
			}
		});
        jbRemoveEPG.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueMinus.png")));
        jbRemoveEPG.setToolTipText(messages.getString("button.tooltip.removeEPG"));
        jbRemoveEPG.setPreferredSize(new Dimension(22, 22));
        jbRemoveEPG.setMinimumSize(new Dimension(22, 22));
        jbRemoveEPG.setMaximumSize(new Dimension(22, 22));
        jbRemoveEPG.setMargin(new Insets(0, 0, 0, 0));
        jpEPGURLControls.add(jbRemoveEPG);

        Component horizontalStrut_1 = Box.createHorizontalStrut(20);
        horizontalStrut_1.setPreferredSize(new Dimension(10, 0));
        horizontalStrut_1.setMinimumSize(new Dimension(10, 0));
        jpEPGURLControls.add(horizontalStrut_1);

        jbDownloadEPGs = new JButton();
        jpEPGURLControls.add(jbDownloadEPGs);
        jbDownloadEPGs.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/download.png")));
        jbDownloadEPGs.setMinimumSize(new Dimension(22, 22));
        jbDownloadEPGs.setMaximumSize(new Dimension(22, 22));
        jbDownloadEPGs.setPreferredSize(new Dimension(22, 22));
        jbDownloadEPGs.setToolTipText(messages.getString("button.tooltip.downloadEPGs"));
        jbDownloadEPGs.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                downloadEPG(true, true);
            }
        });
        jbDownloadEPGs.setMargin(new Insets(0, 0, 0, 0));

        JScrollPane jspEPGURLs = new JScrollPane();
        GridBagConstraints gbc_jspEPGURLs = new GridBagConstraints();
        gbc_jspEPGURLs.fill = GridBagConstraints.BOTH;
        gbc_jspEPGURLs.gridwidth = 2;
        gbc_jspEPGURLs.gridx = 0;
        gbc_jspEPGURLs.gridy = 3;
        jpURLs.add(jspEPGURLs, gbc_jspEPGURLs);

        // Columns 3 and 4 hold encodings. They are greyed and locked unless the flag in column 2
        // is set, and columns 3 to 5 are centred.
        jtEPGURLs = new JTable() {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                if ((col == 3 || col == 4) && !(Boolean)jtEPGURLs.getValueAt(row, 2))
                    comp.setForeground(Color.gray);
                else if (row == jtEPGURLs.getSelectedRow())
                    comp.setForeground(Color.white);
                else
                    comp.setForeground(Color.black);
                if (comp instanceof JLabel) {
                    if (col != 3 && col != 4 && col != 5)
                        ((JLabel)comp).setHorizontalAlignment(SwingConstants.LEFT);
                    else
                        ((JLabel)comp).setHorizontalAlignment(SwingConstants.CENTER);
                }
                return comp;
            };
        };
        jtEPGURLs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtEPGURLs.setModel(new DefaultTableModel(
                new Object[][] { },
                new String[] { messages.getString("table.epgURLs.name"), messages.getString("table.epgURLs.url"), messages.getString("table.epgURLs.jtv"),
                                messages.getString("table.epgURLs.fileEncoding"), messages.getString("table.epgURLs.dataEncoding"), messages.getString("table.epgURLs.status") }
            ) {
                Class[] columnTypes = new Class[] { String.class, String.class, Boolean.class, String.class, String.class, String.class };
                boolean[] columnEditables = new boolean[] { true, true, true, true, true, false };
                @Override
                public Class getColumnClass(int columnIndex) {
                    return columnTypes[columnIndex];
                }
                @Override
                public boolean isCellEditable(int row, int column) {
                    if (column == 3 || column == 4)
                        return (Boolean)getValueAt(row, 2);
                    return columnEditables[column];
                }
            });
        jtEPGURLs.getTableHeader().setReorderingAllowed(false);
        jtEPGURLs.getColumnModel().getColumn(0).setMinWidth(40);
        jtEPGURLs.getColumnModel().getColumn(0).setMaxWidth(160);
        jtEPGURLs.getColumnModel().getColumn(0).setPreferredWidth(70);
        jtEPGURLs.getColumnModel().getColumn(1).setPreferredWidth(250);
        jtEPGURLs.getColumnModel().getColumn(2).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(2).setPreferredWidth(30);
        jtEPGURLs.getColumnModel().getColumn(2).setMinWidth(30);
        jtEPGURLs.getColumnModel().getColumn(2).setMaxWidth(30);
        jtEPGURLs.getColumnModel().getColumn(3).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(3).setPreferredWidth(60);
        jtEPGURLs.getColumnModel().getColumn(3).setMinWidth(60);
        jtEPGURLs.getColumnModel().getColumn(3).setMaxWidth(60);
        jtEPGURLs.getColumnModel().getColumn(4).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(4).setPreferredWidth(60);
        jtEPGURLs.getColumnModel().getColumn(4).setMinWidth(60);
        jtEPGURLs.getColumnModel().getColumn(4).setMaxWidth(60);
        jtEPGURLs.getColumnModel().getColumn(5).setResizable(false);
        jtEPGURLs.getColumnModel().getColumn(5).setPreferredWidth(60);
        jtEPGURLs.getColumnModel().getColumn(5).setMinWidth(60);
        jtEPGURLs.getColumnModel().getColumn(5).setMaxWidth(60);
        jspEPGURLs.setViewportView(jtEPGURLs);

        // Same rule as the provider table, applied to shortName: blank or case-insensitively
        // duplicate names are reverted from alEPGURLs and not saved.
        jtEPGURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent arg0) {
                int selRow = jtEPGURLs.getSelectedRow();
                if (selRow != -1) {
                    String shortName = jtEPGURLs.getValueAt(selRow, 0)+"";
                    String prevShortName = alEPGURLs.get(selRow).shortName;
                    if (shortName.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.epgNameCantBeEmpty"),
                                              messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtEPGURLs.setValueAt(prevShortName, selRow, 0);
                        return;
                    }
                    for (int i=0; i<alEPGURLs.size(); i++)
                        if (i != selRow && alEPGURLs.get(i).shortName.equalsIgnoreCase(shortName)) {
                            JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.epgNameMustBeUnique"),
                                                          messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                            jtEPGURLs.setValueAt(prevShortName, selRow, 0);
                            return;
                        }
                }
                settings.saveSettings("EPG provider data changed");
                settings.loadSettings(false, "EPG provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }
            @Override
            public void editingCanceled(ChangeEvent arg0) {
                // do nothing
            }
        });

    	// Toggling the flag in column 2 is saved and reloaded at once.
    	jtEPGURLs.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent arg0) {
                settings.saveSettings("EPG provider data changed");
                settings.loadSettings(false, "EPG provider data changed");
                reloadAllData();
                statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
            }
            @Override
            public void editingCanceled(ChangeEvent arg0) {
                // do nothing
            }
        });

    	JPanel jpProvPlaylistControls = new JPanel();
        GridBagConstraints gbc_jpProvPlaylistControls = new GridBagConstraints();
        gbc_jpProvPlaylistControls.insets = new Insets(0, 0, 1, 0);
        gbc_jpProvPlaylistControls.anchor = GridBagConstraints.EAST;
        gbc_jpProvPlaylistControls.gridx = 1;
        gbc_jpProvPlaylistControls.gridy = 0;
        jpURLs.add(jpProvPlaylistControls, gbc_jpProvPlaylistControls);
        jpProvPlaylistControls.setLayout(new BoxLayout(jpProvPlaylistControls, BoxLayout.X_AXIS));

        JButton jbAddPlaylist = new JButton();
        jbAddPlaylist.setMinimumSize(new Dimension(22, 22));
        jbAddPlaylist.setMaximumSize(new Dimension(22, 22));
        jbAddPlaylist.setPreferredSize(new Dimension(22, 22));
        jbAddPlaylist.setToolTipText(messages.getString("button.tooltip.addNewPlaylist"));
        jbAddPlaylist.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
            	modalDialogShowing = true;
            	addNewProviderURL();
            	modalDialogShowing = false;
            }
        });
        jbAddPlaylist.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/bluePlus.png")));
        jbAddPlaylist.setMargin(new Insets(0, 0, 0, 0));
        jpProvPlaylistControls.add(jbAddPlaylist);

        JButton jbRemovePlaylist = new JButton();
        jbRemovePlaylist.setPreferredSize(new Dimension(22, 22));
        jbRemovePlaylist.setMinimumSize(new Dimension(22, 22));
        jbRemovePlaylist.setMaximumSize(new Dimension(22, 22));
        jbRemovePlaylist.setToolTipText(messages.getString("button.tooltip.removePlaylist"));
        jbRemovePlaylist.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	removeProviderURL();
            }
        });
        jbRemovePlaylist.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueMinus.png")));
        jbRemovePlaylist.setMargin(new Insets(0, 0, 0, 0));
        jpProvPlaylistControls.add(jbRemovePlaylist);

        Component horizontalStrut_2 = Box.createHorizontalStrut(20);
        horizontalStrut_2.setMinimumSize(new Dimension(10, 0));
        horizontalStrut_2.setPreferredSize(new Dimension(10, 0));
        jpProvPlaylistControls.add(horizontalStrut_2);

        jbDownloadPlaylists = new JButton();
        jpProvPlaylistControls.add(jbDownloadPlaylists);
        jbDownloadPlaylists.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/download.png")));
        jbDownloadPlaylists.setMinimumSize(new Dimension(22, 22));
        jbDownloadPlaylists.setMaximumSize(new Dimension(22, 22));
        jbDownloadPlaylists.setPreferredSize(new Dimension(22, 22));
        jbDownloadPlaylists.setToolTipText(messages.getString("button.tooltip.downloadPlaylists"));
        jbDownloadPlaylists.setMargin(new Insets(0, 0, 0, 0));

        jpDisplayAndLogo = new JPanel();
        jpTop.add(jpDisplayAndLogo, BorderLayout.EAST);
        GridBagLayout gbl_jpDisplayAndLogo = new GridBagLayout();
        gbl_jpDisplayAndLogo.columnWidths = new int[]{0, 0, 0};
        gbl_jpDisplayAndLogo.rowHeights = new int[]{0, 0, 0};
        gbl_jpDisplayAndLogo.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        gbl_jpDisplayAndLogo.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        jpDisplayAndLogo.setLayout(gbl_jpDisplayAndLogo);

        // The display starts in settings mode in this panel. setGUIMode moves it into
        // jpDisplayMode and back, and on the way back re-adds it here with the same constraints.
        display = new Display(this, true);
        GridBagConstraints gbc_display = new GridBagConstraints();
        gbc_display.gridheight = 2;
        gbc_display.anchor = GridBagConstraints.NORTH;
        gbc_display.insets = new Insets(0, 5, 0, 5);
        gbc_display.gridx = 0;
        gbc_display.gridy = 0;
        jpDisplayAndLogo.add(display, gbc_display);
        display.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));

        logo = new Logo();
        logo.setSize(new Dimension(151, 151));
        logo.setPreferredSize(new Dimension(151, 151));
        GridBagConstraints gbc_logo = new GridBagConstraints();
        gbc_logo.anchor = GridBagConstraints.NORTHEAST;
        gbc_logo.gridx = 1;
        gbc_logo.gridy = 0;
        gbc_logo.insets = new Insets(0, 0, 5, 0);
        jpDisplayAndLogo.add(logo, gbc_logo);

        logo.setAlignmentX(Component.CENTER_ALIGNMENT);
        logo.setMaximumSize(new Dimension(151, 151));
        logo.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        logo.setMinimumSize(new Dimension(151, 151));

        jbProperties = new JButton(messages.getString("button.properties"));
        GridBagConstraints gbc_jbProperties = new GridBagConstraints();
        gbc_jbProperties.gridx = 1;
        gbc_jbProperties.gridy = 1;
        jpDisplayAndLogo.add(jbProperties, gbc_jbProperties);
        jbProperties.setAlignmentX(Component.CENTER_ALIGNMENT);
        // The dialog is created once and reused. Settings are saved and re-read, and a full reload
        // is queued, only when the dialog's Properties differ from props by equals; closing
        // without changes does nothing.
        jbProperties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	modalDialogShowing = true;
                if (propertiesDialog == null)
                    propertiesDialog = new PropertiesDialog(jfMainWin);
                propertiesDialog.setProperties(props);
                propertiesDialog.setVisible(true);
                if (!props.equals(propertiesDialog.getProperties())) {
                	props = propertiesDialog.getProperties();
                	settings.saveSettings("properties changed");
                	settings.loadSettings(false, "properties changed");
                	reloadAllData();
                	statusLine.setText(messages.getString("messageStatus.propsSaved"), false);
                }
                modalDialogShowing = false;
            }
        });
        jbProperties.setMargin(new Insets(2, 4, 2, 4));

        jbDownloadPlaylists.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                downloadPlaylists(true, true);
            }
        });

        epgTimeline = new EPGTimeline();
        epgTimeline.setMaximumSize(new Dimension(32767, 36));
        epgTimeline.setMinimumSize(new Dimension(3000, 36));
        epgTimeline.setPreferredSize(new Dimension(3000, 36));
        GridBagConstraints gbc_epgTimeline = new GridBagConstraints();
        gbc_epgTimeline.insets = new Insets(5, 0, 5, 0);
        gbc_epgTimeline.gridwidth = 7;
        gbc_epgTimeline.fill = GridBagConstraints.BOTH;
        gbc_epgTimeline.gridx = 0;
        gbc_epgTimeline.gridy = 1;
        jpSettingsMode.add(epgTimeline, gbc_epgTimeline);

        jlChannels = new JLabel(messages.getString("label.channels"));
        GridBagConstraints gbc_jlChannels = new GridBagConstraints();
        gbc_jlChannels.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlChannels.insets = new Insets(0, 5, 1, 5);
        gbc_jlChannels.gridx = 0;
        gbc_jlChannels.gridy = 2;
        jpSettingsMode.add(jlChannels, gbc_jlChannels);

        jpResultTableControls = new JPanel();
        GridBagConstraints gbc_jpResultTableControls = new GridBagConstraints();
        gbc_jpResultTableControls.anchor = GridBagConstraints.SOUTHEAST;
        gbc_jpResultTableControls.insets = new Insets(0, 0, 1, 5);
        gbc_jpResultTableControls.gridx = 1;
        gbc_jpResultTableControls.gridy = 2;
        jpSettingsMode.add(jpResultTableControls, gbc_jpResultTableControls);
        jpResultTableControls.setLayout(new BoxLayout(jpResultTableControls, BoxLayout.X_AXIS));

        JButton jbMoveChannelUp = new JButton();
        jbMoveChannelUp.setToolTipText(messages.getString("button.tooltip.moveSelectedChannelsUp"));
        jbMoveChannelUp.setPreferredSize(new Dimension(22, 22));
        jbMoveChannelUp.setMinimumSize(new Dimension(22, 22));
        jbMoveChannelUp.setMaximumSize(new Dimension(25, 25));
        jbMoveChannelUp.setMargin(new Insets(0, 0, 0, 0));
        jbMoveChannelUp.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueUpArrow.png")));
        jbMoveChannelUp.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                moveSelectedChannelsUp();
            }
        });
        jpResultTableControls.add(jbMoveChannelUp);

        JButton jbMoveChannelDown = new JButton();
        jbMoveChannelDown.setToolTipText(messages.getString("button.tooltip.moveSelectedChannelsDown"));
        jbMoveChannelDown.setPreferredSize(new Dimension(22, 22));
        jbMoveChannelDown.setMinimumSize(new Dimension(22, 22));
        jbMoveChannelDown.setMaximumSize(new Dimension(25, 25));
        jbMoveChannelDown.setIcon(new ImageIcon(LanbeTo.class.getResource("/images/blueDownArrow.png")));
        jbMoveChannelDown.setMargin(new Insets(0, 0, 0, 0));
        jbMoveChannelDown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedChannelsDown();
            }
        });
        jpResultTableControls.add(jbMoveChannelDown);

        Component horizontalStrut = Box.createHorizontalStrut(20);
        horizontalStrut.setMaximumSize(new Dimension(10, 32767));
        horizontalStrut.setMinimumSize(new Dimension(10, 0));
        horizontalStrut.setPreferredSize(new Dimension(10, 0));
        jpResultTableControls.add(horizontalStrut);

        JButton jbBackupSettings = new JButton(messages.getString("button.backupSettings"));
        jbBackupSettings.setToolTipText(messages.getString("button.tooltip.backupSettings"));
        jbBackupSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                backupSettings();
            }
        });
        jbBackupSettings.setMargin(new Insets(2, 4, 2, 4));
        jpResultTableControls.add(jbBackupSettings);

        JButton jbRestoreSettings = new JButton(messages.getString("button.restoreSettings"));
        jbRestoreSettings.setToolTipText(messages.getString("button.tooltip.restoreSettings"));
        jbRestoreSettings.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                restoreSettings();
            }
        });
        jbRestoreSettings.setMargin(new Insets(2, 4, 2, 4));
        jpResultTableControls.add(jbRestoreSettings);

        JButton jbReload = new JButton(messages.getString("button.reloadFiles"));
        jbReload.setMargin(new Insets(2, 4, 2, 4));
        jpResultTableControls.add(jbReload);
        jbReload.setToolTipText(messages.getString("button.tooltip.reloadFiles"));
        jbReload.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				reloadAllData();
			}
		});

        jlEpg = new JLabel(messages.getString("label.epg"));
        GridBagConstraints gbc_jlEpg = new GridBagConstraints();
        gbc_jlEpg.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlEpg.insets = new Insets(0, 5, 1, 5);
        gbc_jlEpg.gridx = 2;
        gbc_jlEpg.gridy = 2;
        jpSettingsMode.add(jlEpg, gbc_jlEpg);

        jpEPGControls = new JPanel();
        GridBagConstraints gbc_jpEPGControls = new GridBagConstraints();
        gbc_jpEPGControls.gridwidth = 2;
        gbc_jpEPGControls.anchor = GridBagConstraints.SOUTHEAST;
        gbc_jpEPGControls.insets = new Insets(0, 0, 1, 5);
        gbc_jpEPGControls.gridx = 3;
        gbc_jpEPGControls.gridy = 2;
        jpSettingsMode.add(jpEPGControls, gbc_jpEPGControls);
        jpEPGControls.setLayout(new BoxLayout(jpEPGControls, BoxLayout.X_AXIS));

        JButton jbAutoEPG = new JButton(messages.getString("button.autoEPG"));
        jbAutoEPG.setToolTipText(messages.getString("button.tooltip.autoEPG"));
        jbAutoEPG.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                autoConnectEPG();
            }
        });
        jbAutoEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbAutoEPG);

        JButton jbSetEPG = new JButton(messages.getString("button.setEPG"));
        jbSetEPG.setToolTipText(messages.getString("button.tooltip.setEPG"));
        jbSetEPG.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                connectEPG();
            }
        });
        jbSetEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbSetEPG);

        JButton jbUnsetEPG = new JButton(messages.getString("button.unsetEPG"));
        jbUnsetEPG.setToolTipText(messages.getString("button.tooltip.unsetEPG"));
        jbUnsetEPG.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                disconnectSelectedChannelsEPG();
            }
        });
        jbUnsetEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbUnsetEPG);

        JButton jbUnsetAllEPG = new JButton(messages.getString("button.unsetAllEPG"));
        jbUnsetAllEPG.setToolTipText(messages.getString("button.tooltip.unsetAllEPG"));
        jbUnsetAllEPG.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int reply = JOptionPane.showConfirmDialog(jfMainWin, messages.getString("messageDialog.confirmUnsettingAllEPG"), messages.getString("messageDialog.question"),
                                                          JOptionPane.YES_NO_OPTION);
                if(reply == JOptionPane.YES_OPTION)
                    disconnectAllEPG();
            }
        });
        jbUnsetAllEPG.setMargin(new Insets(2, 4, 2, 4));
        jpEPGControls.add(jbUnsetAllEPG);

        jlLogos = new JLabel(messages.getString("label.logos"));
        GridBagConstraints gbc_jlLogos = new GridBagConstraints();
        gbc_jlLogos.anchor = GridBagConstraints.SOUTHWEST;
        gbc_jlLogos.insets = new Insets(0, 5, 1, 5);
        gbc_jlLogos.gridx = 5;
        gbc_jlLogos.gridy = 2;
        jpSettingsMode.add(jlLogos, gbc_jlLogos);

        jpLogosControl = new JPanel();
        GridBagConstraints gbc_jpLogosControl = new GridBagConstraints();
        gbc_jpLogosControl.anchor = GridBagConstraints.SOUTHEAST;
        gbc_jpLogosControl.insets = new Insets(0, 0, 1, 0);
        gbc_jpLogosControl.gridx = 6;
        gbc_jpLogosControl.gridy = 2;
        jpSettingsMode.add(jpLogosControl, gbc_jpLogosControl);
        jpLogosControl.setLayout(new BoxLayout(jpLogosControl, BoxLayout.X_AXIS));

        JButton jbSetLogo = new JButton(messages.getString("button.setLogo"));
        jbSetLogo.setMargin(new Insets(2, 4, 2, 4));
        jbSetLogo.setToolTipText(messages.getString("button.tooltip.setLogo"));
        jbSetLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                connectLogo();
            }
        });

        JButton jbAutoLogo = new JButton(messages.getString("button.autoLogo"));
        jbAutoLogo.setMargin(new Insets(2, 4, 2, 4));
        jbAutoLogo.setToolTipText(messages.getString("button.tooltip.autoLogo"));
        jbAutoLogo.addActionListener(new ActionListener() {
        	@Override
            public void actionPerformed(ActionEvent e) {
                autoConnectLogos();
            }
        });
        jpLogosControl.add(jbAutoLogo);
        jpLogosControl.add(jbSetLogo);

        JButton jcUnsetLogo = new JButton(messages.getString("button.unsetLogo"));
        jcUnsetLogo.setMargin(new Insets(2, 4, 2, 4));
        jcUnsetLogo.setToolTipText(messages.getString("button.tooltip.unsetLogo"));
        jcUnsetLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                disconnectSelectedChannelsLogos();
            }
        });
        jpLogosControl.add(jcUnsetLogo);

        JButton btnUnsetAllLogo = new JButton(messages.getString("button.unsetAllLogo"));
        btnUnsetAllLogo.setMargin(new Insets(2, 4, 2, 4));
        btnUnsetAllLogo.setToolTipText(messages.getString("button.tooltip.unsetAllLogo"));
        btnUnsetAllLogo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int reply = JOptionPane.showConfirmDialog(jfMainWin, messages.getString("messageDialog.confirmUnsettingAllLogos"), messages.getString("messageDialog.question"),
                                                          JOptionPane.YES_NO_OPTION);
                if(reply == JOptionPane.YES_OPTION)
                    disconnectAllLogos();
            }
        });
        jpLogosControl.add(btnUnsetAllLogo);

        jspResultTable = new JScrollPane();
        GridBagConstraints gbc_jspResultTable = new GridBagConstraints();
        gbc_jspResultTable.weightx = 100.0;
        gbc_jspResultTable.gridwidth = 2;
        gbc_jspResultTable.weighty = 1000.0;
        gbc_jspResultTable.insets = new Insets(0, 0, 0, 5);
        gbc_jspResultTable.fill = GridBagConstraints.BOTH;
        gbc_jspResultTable.gridx = 0;
        gbc_jspResultTable.gridy = 3;
        jpSettingsMode.add(jspResultTable, gbc_jspResultTable);

        // Tooltips follow the row under the mouse. Popup checks run on press, release and click
        // because platforms differ in which of these events reports isPopupTrigger.
        jtResultTable = new JTable();
        jtResultTable.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent arg0) {
                setResultTableTooltip(arg0);
            };
        });
        jtResultTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent arg0) {
                checkPopupMenu(arg0);
            }
            @Override
            public void mouseReleased(MouseEvent arg0) {
                checkPopupMenu(arg0);
            }
            @Override
            public void mouseClicked(MouseEvent arg0) {
                checkResultTableMouseClicked(arg0);
                checkPopupMenu(arg0);
            }
        });
        jtResultTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        jtResultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // All seven columns are read-only. Changes go through the buttons, mouse clicks and the
        // popup menu.
        jtResultTable.setModel(new DefaultTableModel(
            new Object[][] { },
            new String[] { messages.getString("table.result.name"), messages.getString("table.result.provider"), messages.getString("table.result.group"),
            		       messages.getString("table.result.epg"), messages.getString("table.result.logo"), messages.getString("table.result.radio"),
            		       messages.getString("table.result.epgShift") }
        ) {
            Class[] columnTypes = new Class[] { String.class, String.class, String.class, String.class, String.class, String.class, String.class };
            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }
            boolean[] columnEditables = new boolean[] { false, false, false, false, false, false, false };
            @Override
            public boolean isCellEditable(int row, int column) {
                return columnEditables[column];
            }
        });
        jtResultTable.getColumnModel().getColumn(0).setPreferredWidth(160);
        jtResultTable.getColumnModel().getColumn(1).setMinWidth(80);
        jtResultTable.getColumnModel().getColumn(1).setMaxWidth(160);
        jtResultTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        jtResultTable.getColumnModel().getColumn(2).setPreferredWidth(90);
        jtResultTable.getColumnModel().getColumn(3).setResizable(false);
        jtResultTable.getColumnModel().getColumn(3).setPreferredWidth(19);
        jtResultTable.getColumnModel().getColumn(3).setMinWidth(19);
        jtResultTable.getColumnModel().getColumn(3).setMaxWidth(19);
        jtResultTable.getColumnModel().getColumn(4).setResizable(false);
        jtResultTable.getColumnModel().getColumn(4).setPreferredWidth(19);
        jtResultTable.getColumnModel().getColumn(4).setMinWidth(19);
        jtResultTable.getColumnModel().getColumn(4).setMaxWidth(19);
        jtResultTable.getColumnModel().getColumn(5).setResizable(false);
        jtResultTable.getColumnModel().getColumn(5).setPreferredWidth(19);
        jtResultTable.getColumnModel().getColumn(5).setMinWidth(19);
        jtResultTable.getColumnModel().getColumn(5).setMaxWidth(19);
        jtResultTable.getColumnModel().getColumn(6).setResizable(false);
        jtResultTable.getColumnModel().getColumn(6).setPreferredWidth(65);
        jtResultTable.getColumnModel().getColumn(6).setMinWidth(65);
        jtResultTable.getColumnModel().getColumn(6).setMaxWidth(65);

        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        jtResultTable.getColumnModel().getColumn(3).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(4).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(5).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(6).setCellRenderer(centerRenderer);

        jspResultTable.setViewportView(jtResultTable);

        // A single selected row drives the EPG and logo tables. An assigned tvgId selects the
        // matching EPG row, which fires the jtEPG listener and updates the timeline. An assigned
        // tvgLogo selects its file, which loads the preview. Otherwise each table is only scrolled
        // to a name match and left unselected. A multi-row selection clears both tables.
        jtResultTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                if(arg0.getValueIsAdjusting())
                    return;
                int selRow = jtResultTable.getSelectedRow();
                if (selRow != -1 && jtResultTable.getSelectedRowCount() <= 1) {
                    jtEPG.clearSelection();
                    // A channel's renamed name (xbmcName) takes priority over its playlist name.
                    String chName = alResultChannels.get(selRow).xbmcName != null ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;
                    if (alEPGChannelInfo != null && alResultChannels.get(selRow).tvgId != null) {
                        String tvgId = alResultChannels.get(selRow).tvgId;
                        for (int i=0; i<alEPGChannelInfo.size(); i++)
                            if (tvgId.equals(alEPGChannelInfo.get(i).id)) {
                                jtEPG.getSelectionModel().setSelectionInterval(i, i);
                                jtEPG.scrollRectToVisible(new Rectangle(jtEPG.getCellRect(i, 0, true)));
                                break;
                            }
                    }
                    else {
                        jtEPG.clearSelection();
                        // scroll to the row matching the longest prefix of the channel name
                        int helpRow = -1;
                        // Each longer prefix is searched from the last hit onward, so the hit can
                        // only move down. For "Sport 1" against rows "Science", "Sport 1 HD",
                        // "Sport 2": "S" hits row 0, and "SP" through "SPORT 1" hit row 1. A
                        // prefix with no hit keeps the previous row.
                        for (int i=0; i<chName.length(); i++) {
                            for (int j=helpRow == -1 ? 0 : helpRow; j<jtEPG.getRowCount(); j++)
                                if (jtEPG.getValueAt(j, 0).toString().toUpperCase().indexOf(i==chName.length()-1 ? chName.toUpperCase() : chName.substring(0, i+1).toUpperCase()) == 0) {
                                    helpRow = j;
                                    break;
                                }
                        }
                        if (helpRow != -1)
                            jtEPG.scrollRectToVisible(new Rectangle(jtEPG.getCellRect(helpRow, 0, true)));
                    }

                    jtLogos.clearSelection();
                    if (alResultChannels.get(selRow).tvgLogo != null) {
                        String tvgLogo = alResultChannels.get(selRow).tvgLogo;
                        for (int i=0; i<jtLogos.getRowCount(); i++)
                            if (tvgLogo.equalsIgnoreCase(jtLogos.getValueAt(i, 0)+"")) {
                                jtLogos.getSelectionModel().setSelectionInterval(i, i);
                                jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(i, 0, true)));
                                // Returning here leaves the preview to the jtLogos listener, which
                                // the selection above fires.
                                return;
                            }
                        // A stored logo name with no matching file in the table clears the
                        // preview.
                        logo.setLogoIcon(null);
                    }
                    else {
                        logo.setLogoIcon(null);
                        // scroll to the row matching the longest prefix of the channel name
                        int helpRow = -1;
                        // Same downward prefix search as for the EPG table, run against the logo
                        // file names.
                        for (int i=0; i<chName.length(); i++) {
                            for (int j=helpRow == -1 ? 0 : helpRow; j<jtLogos.getRowCount(); j++)
                                if (jtLogos.getValueAt(j, 0).toString().toUpperCase().indexOf(i==chName.length()-1 ? chName.toUpperCase() : chName.substring(0, i+1).toUpperCase()) == 0) {
                                    helpRow = j;
                                    break;
                                }
                        }
                        if (helpRow != -1)
                            jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(helpRow, 0, true)));
                    }
                }
                else {
                    jtEPG.clearSelection();
                    jtLogos.clearSelection();
                }
            }
        });

        jtResultTable.getTableHeader().setReorderingAllowed(false);

        jspEPG = new JScrollPane();
        jspEPG.setMaximumSize(new Dimension(250, 2000));
        jspEPG.setMinimumSize(new Dimension(250, 2000));
        jspEPG.setPreferredSize(new Dimension(250, 2000));
        GridBagConstraints gbc_jspEPG = new GridBagConstraints();
        gbc_jspEPG.insets = new Insets(0, 0, 0, 5);
        gbc_jspEPG.gridwidth = 3;
        gbc_jspEPG.fill = GridBagConstraints.BOTH;
        gbc_jspEPG.gridx = 2;
        gbc_jspEPG.gridy = 3;
        jpSettingsMode.add(jspEPG, gbc_jspEPG);

        jtEPG = new JTable();
        jtEPG.setPreferredScrollableViewportSize(new Dimension(200, 1000));
        jtEPG.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtEPG.setModel(new DefaultTableModel(
            new Object[][] { },
            new String[] {
                    messages.getString("table.epg.channelName"), messages.getString("table.epg.source")
            }
        ) {
            boolean[] columnEditables = new boolean[] {false, false};
            @Override
            public boolean isCellEditable(int row, int column) {
                return columnEditables[column];
            }
        });

        // Row i of jtEPG is element i of alEPGChannelInfo, so the selected row indexes that list
        // directly. The channel's time shift is applied only when exactly one result row is
        // selected; otherwise the shift is 0.
        jtEPG.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                if(arg0.getValueIsAdjusting())
                    return;
                int selRow = jtEPG.getSelectedRow();
                if (selRow == -1)
                	epgTimeline.setChannel(null, 0);
                else
                	epgTimeline.setChannel(alEPGChannelInfo.get(selRow).id, jtResultTable.getSelectedRowCount() == 1 ? alResultChannels.get(jtResultTable.getSelectedRow()).tvgShift : 0);
            }
        });

        jtEPG.getColumnModel().getColumn(0).setPreferredWidth(160);
        jtEPG.getColumnModel().getColumn(1).setMaxWidth(90);
        jtEPG.getColumnModel().getColumn(1).setPreferredWidth(70);
        jtEPG.getTableHeader().setReorderingAllowed(false);
        jspEPG.setViewportView(jtEPG);

        jspLogos = new JScrollPane();
        jspLogos.setPreferredSize(new Dimension(250, 2000));
        jspLogos.setMinimumSize(new Dimension(250, 2000));
        jspLogos.setMaximumSize(new Dimension(250, 2000));
        GridBagConstraints gbc_jspLogos = new GridBagConstraints();
        gbc_jspLogos.gridwidth = 2;
        gbc_jspLogos.fill = GridBagConstraints.BOTH;
        gbc_jspLogos.gridx = 5;
        gbc_jspLogos.gridy = 3;
        jpSettingsMode.add(jspLogos, gbc_jspLogos);

        jtLogos = new JTable();
        jtLogos.setPreferredScrollableViewportSize(new Dimension(200, 1000));
        jtLogos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtLogos.setModel(new DefaultTableModel(
            new Object[][] { },
            new String[] {
                    messages.getString("table.logos.filename")
            }
        ) {
            boolean[] columnEditables = new boolean[] {false};
            @Override
            public boolean isCellEditable(int row, int column) {
                return columnEditables[column];
            }
        	
        });

        jspLogos.setViewportView(jtLogos);

        statusLine = new StatusLine();
        GridBagConstraints gbc_statusLine = new GridBagConstraints();
        gbc_statusLine.gridwidth = 7;
        gbc_statusLine.fill = GridBagConstraints.BOTH;
        gbc_statusLine.gridx = 0;
        gbc_statusLine.gridy = 4;
        jpSettingsMode.add(statusLine, gbc_statusLine);

        jtLogos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                if(arg0.getValueIsAdjusting())
                    return;
                int selRow = jtLogos.getSelectedRow();
                // props.logosDir takes priority over defaultLogosDir. With neither folder, or with
                // no selection, the preview and its info are cleared.
                if (selRow != -1 && ((props.logosDir != null && props.logosDir.length() != 0) || defaultLogosDir != null))
                    logo.setLogoIcon((props.logosDir != null && props.logosDir.length() != 0 ? props.logosDir : defaultLogosDir)+File.separator+jtLogos.getValueAt(selRow, 0));
                else {
                    logo.setLogoIcon(null);
                    logo.showInfo(null);
                }
            }
        });

        try {
            jfMainWin.setIconImage(ImageIO.read(getClass().getResource("/images/LanbeTo.png")));
        } catch (IOException e) {
            System.err.println("Cannot load application icon file.");
        }

        settings.guiUpdate();

        // Fires every 500 ms on the event thread. reloadAllData calls restart, which uses the zero
        // initial delay, so a newly queued stage runs on the next tick without waiting the full
        // period.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                timerAction();
            }
        });
        timer.setRepeats(true);
        timer.setInitialDelay(0);
        timer.start();

        // With startupInTray set, the window is never made visible here: iconifyToTrayWindow acts
        // only on a showing window, and the tray icon is created only on the next line.
        if (props.startupInTray)
            iconifyToTrayWindow();
        else
            jfMainWin.setVisible(true);

        createTray();

        // One reader is started for each of DOWNLOAD_PLAYLISTS and CYCLE_FULLSCREEN;
        // makeActionIfNotBusy holds the handling for both codes.
        TCPEventReader tcpERDownloadPlaylists = new TCPEventReader(this, DOWNLOAD_PLAYLISTS);
        tcpERDownloadPlaylists.start();
        TCPEventReader tcpERCycleFullscreen = new TCPEventReader(this, CYCLE_FULLSCREEN);
        tcpERCycleFullscreen.start();

        // The startup reload is asked for on the event thread behind events already pending. The GUI
        // mode, volume and properties set below are therefore in place first. It is left to the
        // timer's startupReload step, which runs after the startup downloads.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               startupReload = true;
            }
        });

        jfMainWin.addComponentListener(new ComponentListener() {
            @Override
            public void componentShown(ComponentEvent arg0) {
                // do nothing
            }
            @Override
            public void componentMoved(ComponentEvent arg0) {
                // do nothing
            }
            @Override
            public void componentHidden(ComponentEvent arg0) {
                // do nothing
            }
            @Override
            public void componentResized(ComponentEvent arg0) {
                // In play mode the display fills the window, so the OSD layer is rebuilt for the
                // new size.
                if (guiMode == PLAY_MODE)
                    display.initOSDScreen();
            }
        });

        // A file on the command line forces play mode. If guiMode already reads PLAY_MODE for
        // another reason, the layout is switched here as well.
        if (startupVideoFilename != null)
            guiMode = PLAY_MODE;

        if (guiMode == PLAY_MODE)
            setGUIMode(PLAY_MODE);

        display.setVolumeValues(startupVolume, startupMute);
        display.setProperties(props);

        display.requestFocusOSDScreen();
    }
	
	/**
	 * Reload all playlist/EPG/TV tables data: playlists, EPG file data
	 */
	void reloadAllData() {
		// Stage 1 is the full sequence: playlists and result list, then the EPG, then stages 2 and
		// 3.
		reloadAllData(1);
	}	
	
	/**
	 * Reload only specific files.
	 * @param stage Integer - stage to use
	 */
	void reloadAllData(int stage) {
		// Nothing is loaded here; the next timer tick runs the stage. A second call before that
		// tick overwrites the stage, so reloadAllData(0) followed by reloadAllData() leaves stage
		// 1.
		reloadAllDataStage = stage;
		timer.restart();
	}

	/**
	 * Reload playlist data in memory.
	 * @param providerOrdering - If <i>true</i> then save in final table order from provider 
	 * and not compare to XBMC channels (xbmc ordering)
	 */
	private void reloadPlaylistData(boolean providerOrdering) {
		// Synchronous rebuild used after popup-menu edits. Unlike stage 1 it does not reload the
		// EPG or write the playlist file, and it does not check reloadAllDataStage.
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
		// The result is used only as a match key together with the channel name. For URLs
		// containing the host tested below, "h/a/123" becomes "h/a". Otherwise "srvA/udp/grp" and
		// "srvB/udp/grp" both become "udp/grp", so the same stream reached through different
		// relays still matches. The search ignores case, but the kept part keeps its original
		// case, and a line without "UDP" is kept whole.
		String url = line2;		
		   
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
		// "a/b/logo.png" gives "logo.png". No slash, or a slash at the very end such as "a/b/",
		// gives null.
		if (pos==-1 || url.length()-1<=pos) return null;
		
		// check if dir exists
		File logoDir = new File(props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir);
		// A missing logo folder is not created; the logo is skipped.
		if (!logoDir.exists() || !logoDir.isDirectory()) {
			return null;
		}
		
		// check if logo already downloaded
		String logoFilename = url.substring(pos+1);
		File logoFile = new File((props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir)+File.separator+logoFilename);
		// Rejects names that resolve outside the folder or onto the folder itself, such as "..".
		if (!isFileInsideDir(logoDir, logoFile)) return null;
		if (logoFile.exists()) return logoFilename;
		
		// if downloader is already running, don't add the download
		if (filesDownloader!=null && filesDownloader.isAlive()) {
			return logoFilename;
		}
		
		// schedule download - file doesn't exist
		if (filesDownloader==null) {
			// The downloader is created lazily and reused; createResultAndLostPlaylist starts it
			// only after all channels have been scanned.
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
			// Canonical paths resolve ".." and symbolic links first. Path.startsWith compares
			// whole name elements, so "/logos2/x" is not inside "/logos".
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
		// Counts for the notification. Only changes of state are counted, so an unchanged run
		// yields zero and no message.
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
				channelInfo = alXBMCChannels.get(i);				
				// The match key is the name plus the normalized URL: "News" with "udp/grp" gives
				// "Newsudp/grp".
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);						
	
				boolean found=false;
				// Searching from the end and removing each hit means a provider channel can match
				// at most one stored channel; among duplicate keys, the last one is taken.
				for (int j=alProvChannels.size()-1; j>=0; j--) {
					url = formCorrectStreamLine2(alProvChannels.get(j).line2);
					if (chId.equals(alProvChannels.get(j).name + url)) {
						found=true;
						
						// The stored entry keeps its own group, logo, EPG and flags, and takes the
						// provider's current full URL, which may differ outside the normalized
						// part.
						channelInfo.line2 = alProvChannels.get(j).line2;
						channelInfo.provider = alProvChannels.get(j).provider;
						// A channel that was lost and now matches is counted as restored. A
						// channel already lost is not counted as lost again below.
						if (channelInfo.lost) {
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
			
			// Whatever is left in alProvChannels had no stored match; every one of these is
			// appended as a new channel.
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
			// The same matching with the roles swapped. Output follows provider order, and matched
			// stored entries are used so their settings are kept. Those entries are removed from
			// alXBMCChannels, and the stored channels left over are appended at the end as lost.
			for (int i=0; i<alProvChannels.size(); i++) {
				channelInfo = alProvChannels.get(i);				
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);						
				boolean found=false;
				for (int j=alXBMCChannels.size()-1; j>=0; j--) {
					url = formCorrectStreamLine2(alXBMCChannels.get(j).line2);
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
				// The playlist connector is started only when a playlist file is configured; the
				// display and tray notifications are shown in either case.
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
		// The table and alProvChannels are cleared before loading, so a provider whose file fails
		// contributes no channels.
		jtResultTable.getSelectionModel().clearSelection();
		clearResultTable();			
		alProvChannels.clear(); 
		
		//we don't check if file exists or not (handled in load function)
		boolean loaded = false;

		for (int i=0; i<alProviders.size(); i++) {
			int res;
			// Each provider's file is read from appDataDir as its name plus ".xspf" or ".m3u". For
			// example, provider "Home" in M3U format reads "Home.m3u".
			String filename = alProviders.get(i).name+(alProviders.get(i).format==ProviderData.TYPE_XSPF?".xspf":".m3u");
			String providerURL = alProviders.get(i).url;
			
			// One PlaylistLoader is created on first use and reused for every provider.
			if (playlistLoader==null) {
				playlistLoader = new PlaylistLoader();
			}
			
			if (alProviders.get(i).format==ProviderData.TYPE_XSPF) {
				res = playlistLoader.loadXSPF(appDataDir+filename, alProviders.get(i).epgName, alProvChannels, providerURL);
			}
			else {
				res = playlistLoader.loadM3U(appDataDir+filename, alProvChannels, providerURL, true);	
			}
			
			// A result of -1 shows the not-found text and -2 the read-error text. Each failure
			// overwrites the status line, so only the last one stays visible, and any other result
			// counts as loaded.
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
		// Returns true with an empty table when no logo folder is configured at all.
		jtLogos.getSelectionModel().clearSelection();
		
		DefaultTableModel dtmLogos = (DefaultTableModel)jtLogos.getModel(); 
		dtmLogos.setRowCount(0);
		
		if (defaultLogosDir==null && (props.logosDir==null || props.logosDir.length()==0)) return true;
		
		File logosDir = new File(props.logosDir!=null && props.logosDir.length()!=0?props.logosDir:defaultLogosDir);
		// listFiles returns null when the path is not a readable directory; that is the only case
		// that returns false.
		File[] logoFiles = logosDir.listFiles();
		
		
		//if logos dir is not set correctly
		if (logoFiles==null) {
			statusLine.setText(messages.getString("messageStatus.selectCorrectLogosDir"), false);
			return false;
		}
		// Files are sorted by path name, and subfolders are skipped.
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
			// The list and the table are cleared together so their rows stay index-aligned.
			alEPGChannelInfo.clear();
			DefaultTableModel dtmEPG = (DefaultTableModel)jtEPG.getModel(); 
			dtmEPG.setRowCount(0);			
		}
		// Without EPG sources the reload jumps straight to stage 2. With sources, EPGReloader runs
		// on its own thread and the stage stays -1 until another stage is set.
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
		
		// The counts cover every result channel, and the visible count excludes hidden and
		// no-signal channels. updateResultTable prints them in the channel label.
		allChannelsQnt = alResultChannels.size();
		xbmcChannelsQnt = 0;
		for (int i=0; i<alResultChannels.size(); i++) {
			if (alResultChannels.get(i).noSignal==false && alResultChannels.get(i).hide==false) {
				xbmcChannelsQnt++;
			}
		}
			
		// Without a configured file nothing is written, but the display lists are still rebuilt at
		// the end.
		if (props.xbmcPlaylistFile!=null && props.xbmcPlaylistFile.length()>0) {
			//store data to XBMC playlist
			try {
				File fileXBMCPlaylist = new File(props.xbmcPlaylistFile);
				// The file is created if missing and overwritten otherwise. PrintWriter keeps
				// write errors to itself, so only failures in creating or opening the file reach
				// the catch.
				fileXBMCPlaylist.createNewFile();
				FileOutputStream fosXBMCPlaylist = new FileOutputStream(fileXBMCPlaylist, false);
				PrintWriter pwXBMCPlaylist= new PrintWriter(new OutputStreamWriter(fosXBMCPlaylist, "UTF8"));
				pwXBMCPlaylist.println("#EXTM3U");
				
				ChannelInfo channelInfo = null;
				for (int i=0; i<alResultChannels.size(); i++) {
					channelInfo = alResultChannels.get(i);
					String pom = "";
					// The #EXTINF prefix is cut at whichever comes first, the first space or the
					// first comma. "#EXTINF:-1 tvg-id=\"x\",Name" gives "#EXTINF:-1", and
					// "#EXTINF:0,Name" gives "#EXTINF:0". A line with neither is replaced by
					// "#EXTINF:-1".
					int pos1 = channelInfo.line1.indexOf(" ");				
					int pos2 = channelInfo.line1.indexOf(",");			
					if (pos1!=-1 && (pos1<pos2 || pos2==-1)) {
						pom  = channelInfo.line1.substring(0, pos1);
					}
					else if (pos2!=-1) {
						pom = channelInfo.line1.substring(0, pos2); 
					}
					else {
						channelInfo.line1 = "#EXTINF:-1";
						pom = channelInfo.line1;
					}					
					
					
					// Every attribute is rebuilt from the channel fields, so attributes from the
					// original line do not carry over.
					if (channelInfo.tvgId!=null) {
						pom  = pom + " tvg-id=\""+channelInfo.tvgId+"\"";
					}
					if (channelInfo.tvgName!=null) {
						// Spaces in tvg-name become underscores: "News One" is written as
						// "News_One".
						pom  = pom + " tvg-name=\""+channelInfo.tvgName.replaceAll(" ", "_")+"\"";
					}
					if (channelInfo.tvgLogo!=null) {
						pom  = pom + " tvg-logo=\""+channelInfo.tvgLogo+"\"";
					}
					if (channelInfo.tvgShift!=0) {
						pom  = pom + " tvg-shift=\""+channelInfo.tvgShift+"\"";
					}
					if (channelInfo.groupTitle!=null) {
						pom  = pom + " group-title=\""+channelInfo.groupTitle+"\"";
					}
					if (channelInfo.radio) {
						pom  = pom + " radio=\"true\"";
					}
					// The renamed name, if any, is written as the display title after the comma.
					pom = pom + ","+(channelInfo.xbmcName!=null?channelInfo.xbmcName:channelInfo.name);
								
					// Every result channel is written, hidden and no-signal ones included; those
					// flags affect only the counts above.
					pwXBMCPlaylist.println(pom);
					pwXBMCPlaylist.println(UDPXY.formatURL(channelInfo.line2, props.udpxyServer));	//this will now contain complete URL					
				}
				
				pwXBMCPlaylist.close();
				System.out.println("XBMC playlist file saved");
				
			} catch (IOException e) {
				statusLine.setText(messages.getString("messageStatus.cannotWriteGeneratedPlaylist"), false);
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
		
		// Stage 3 is queued directly when there is no EPG data or no target file. Otherwise
		// EPGSaver runs on its own thread and the stage stays -1.
		if (alEPGChannelInfo!=null && alEPGChannelInfo.size()!=0) {  
			if (props.epgFile==null || props.epgFile.length()==0) {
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
		// The label goes back to its bare text; updateResultTable adds the counts again.
		jtResultTable.clearSelection();
		DefaultTableModel dtmResultTable = (DefaultTableModel)jtResultTable.getModel(); 
		dtmResultTable.setRowCount(0);
		
		
		//reset channels count label
		jlChannels.setText(messages.getString("label.channels"));			
	}	

	private void createTray() {

		// Without tray support trayIcon stays null. Minimizing then leaves the window as it is,
		// and tray notifications are skipped.
		if (SystemTray.isSupported()) {
			SystemTray tray = SystemTray.getSystemTray();
			BufferedImage biTrayIcon = null;
			try {

				biTrayIcon = ImageIO.read(getClass().getResource(
						"/images/LanbeTo.png"));

			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			// A throwaway TrayIcon reports the size the tray prefers. The image is scaled to that
			// width with height -1, which keeps the aspect ratio.
			Dimension suggestedTrayIconSize = new TrayIcon(biTrayIcon)
					.getSize();
			trayIcon = new TrayIcon(biTrayIcon.getScaledInstance(
					suggestedTrayIconSize.width, -1, Image.SCALE_SMOOTH));
			trayIcon.setToolTip("Perfect Player");
			// Activating the icon toggles the window between shown and hidden.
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

		// The flag is stored before the test, so any later unforced call clears it.
		forcedWindowHide = forced;

		// Reads as (showing and no modal dialog) or forced. A forced hide happens even with a
		// dialog open; an unforced one is refused while a dialog is up.
		if ((jfMainWin.isShowing()) && (!modalDialogShowing) || forcedWindowHide) {

			if (downloadStatusWindow != null)
				downloadStatusWindow.setVisible(false);

			jfMainWin.setVisible(false);

		}

	}

	public void showMainWindow(boolean forced) {

		// A forced show clears the forced-hide flag; an unforced show is refused while that flag
		// is set.
		if (forced) forcedWindowHide = false;
		if (forcedWindowHide) return;
		
		// The download status window is brought back beside the main window only in settings mode.
		if (!jfMainWin.isShowing()) {

			jfMainWin.setVisible(true);
			jfMainWin.setState(JFrame.NORMAL);

			if (downloadStatusWindow != null) {

				downloadStatusWindow.setLocationRelativeTo(jfMainWin);

				if (guiMode == SETTINGS_MODE)
					downloadStatusWindow.setVisible(true);

			}

		} else {

			if (guiMode == SETTINGS_MODE) {

				if (downloadStatusWindow != null) {
					downloadStatusWindow.setLocationRelativeTo(jfMainWin);
					downloadStatusWindow.setVisible(true);
				}

			}

		}

	}

	private void iconifyToTrayWindow() {

		// Does nothing without a tray icon, so a minimized window then stays minimized in the
		// normal way.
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

		// Maps each group title to whether its first visible channel is radio; later channels of
		// the group are compared against that value.
		HashMap<String, Boolean> hmRVGroups = new HashMap<String, Boolean>();

		for (int i = 0; i < alResultChannels.size(); i++) {

			channelInfo = alResultChannels.get(i);

			String logoStr = "";

			// Shows √ when the assigned logo file exists in the logo folder, and ? when it is
			// assigned but missing.
			if (channelInfo.tvgLogo != null) {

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

			// Shows ? when a tvgId is set but no loaded EPG entry has that id, including when no
			// EPG is loaded.
			if (channelInfo.tvgId != null) {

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

				// Only visible channels set a group's radio flag and become the group inherited by
				// the ungrouped rows that follow.
				if ((!channelInfo.hide) && (!channelInfo.noSignal)) {

					if (!hmRVGroups.containsKey(groupStr)) {
						if (channelInfo.radio)
							hmRVGroups.put(groupStr, true);
						else
							hmRVGroups.put(groupStr, false);
					}

					prevGroupTitle = groupStr;

				}

			} else {

				// An ungrouped channel inherits the last visible group title above it; this value
				// is used for the radio lookup below.
				if (prevGroupTitle != null)
					groupStr = prevGroupTitle;

			}

			String epgShiftStr = "";

			if (channelInfo.tvgShift != 0) {

				// Shown as "+3" or "-2"; a zero shift is shown blank.
				epgShiftStr = (channelInfo.tvgShift > 0 ? "+" : "")
						+ channelInfo.tvgShift;

			}

			String radioStr = "";

			// An ungrouped row with no inherited group shows √ only when the channel is visible
			// and radio. In a group opened by a visible radio channel, visible radio channels get
			// √ and the rest a grey √. In a non-radio group, a radio channel gets a grey ?. So if
			// "Music" opens with a radio channel, a later non-radio channel in it shows grey √.
			if ("".equals(groupStr)) {

				if ((channelInfo.radio) && (!channelInfo.hide)
						&& (!channelInfo.noSignal))
					radioStr = "\u221a";

			} else {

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

			// The inherited title is shown grey to set it apart from a group the channel holds
			// itself.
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

					// channel.provider holds a provider URL. It is shown as that provider's
					// current name, or left blank if no configured provider has that URL now.
					if (channelInfo.provider.equals(alProviders.get(j).url)) {
						providerStr = alProviders.get(j).name;
						break;
					}

				}
			}

			// No-signal names are blue and lost names red. The grey for hidden rows is added below
			// only when neither applies.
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
				if ((!channelInfo.lost) && (!channelInfo.noSignal)) { // lost and noSignal color is applied before

					chName = "<html><font color=\"#BABABA\">" + chName
							+ "</font></html>";

				}
				providerStr = "<html><font color=\"#BABABA\">" + providerStr
						+ "</font></html>";
				// Cells already wrapped in HTML are left alone so they are not wrapped twice.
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

		// With 120 channels of which 100 are visible, the label ends in "(100/120)"; when all are
		// visible, only "(120)" is shown. The counts come from the latest saveResultPlaylist run.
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

	private void saveResultTableVisualState() {

		// Captured before a staged reload; stage 3 reselects these row indices and scroll
		// position. They point at the same channels only if the row order has not changed in
		// between.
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

		// The name comes from the table and the id from alEPGChannelInfo at the same index, which
		// relies on the two being in the same order.
		String epgChannelName = jtEPG.getValueAt(jtEPG.getSelectedRow(),
				0)
				+ "";

		alResultChannels.get(resultSelRow).tvgName = epgChannelName;

		if (alEPGChannelInfo != null) alResultChannels.get(resultSelRow).tvgId = alEPGChannelInfo.get(epgSelRow).id;

		// Settings are saved first because stage 1 of the reload reads settings again.
		settings.saveSettings("EPG connected");

		saveResultTableVisualState();

		reloadAllData();

	}

	private void autoConnectEPG() {

		if (alEPGChannelInfo == null) return;

		// Sources are tried in the order of alEPGURLs. A channel linked through an earlier source
		// now has a tvgId and is skipped later, so the first listed source wins for equal names.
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
							// A prefix test plus equal length amounts to a case-insensitive
							// equality: "NEWS" matches "News" but not "News HD".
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

		// Nothing happens without a selection. Otherwise every selected channel loses both its EPG
		// id and name, and a staged reload is queued.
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

		// Logo changes rebuild at once instead of through the timer. The playlist is written with
		// display logos reloaded, the tables are rebuilt, and the single selection is restored
		// because the rebuild clears it.
		saveResultPlaylist(true);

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

					// The file name must be the channel name, in any case, followed directly by a
					// dot. "News" matches "news.png" but not "Newsroom.png" or "News HD.png"; the
					// first such row in the sorted table is taken.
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
	
		// The table's row count stands in for alProviders, since the two are kept in step. With no
		// providers, the dialog is skipped in fullscreen, and reloadAllData(0) lets the timer
		// reach its idle branch again, which also ends a startup step that had set the stage to
		// -1.
		if (jtProvidersURLs.getRowCount() == 0) {

			if (!display.isFullScreen()) JOptionPane.showMessageDialog(jfMainWin, messages
					.getString("messageDialog.addProvPlaylists"),
					messages.getString("messageDialog.info"),
					JOptionPane.INFORMATION_MESSAGE);

			reloadAllData(0);

			return false;

		}

		// The downloader runs on its own thread; timerAction and isBusy wait while it is alive.
		playlistsDownloader = new PlaylistsDownloader(this, alProviders, showNotification, reloadAfterUdate);
		playlistsDownloader.start();

		return true;

	}

	private boolean downloadEPG(boolean reloadAfterUdate, boolean downloadIfTodayDownloaded) {
	
		// The weekday check comes first, so a press on a blocked day also shows only the status
		// text and resets the stage to idle.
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

			// The row is computed from the click height over a fixed row height: with 16-pixel
			// rows, a click at y=50 selects row 3. A middle click then flips hide on that single
			// channel and queues a staged reload.
			jtResultTable.getSelectionModel().setSelectionInterval(
					e.getY() / jtResultTable.getRowHeight(),
					e.getY() / jtResultTable.getRowHeight());

			int selRow = jtResultTable.getSelectedRow();

			if ((selRow == -1) || (jtResultTable.getSelectedRowCount() > 1)) return;

			alResultChannels.get(selRow).hide = !alResultChannels.get(selRow).hide;

			settings.saveSettings("selected channel "
					+ (alResultChannels.get(selRow).hide ? "hidden" : "shown"));

			saveResultTableVisualState();

			reloadAllData();

		} else if ((e.getClickCount() == 2) && ((e.getModifiers() & 0x10) != 0)) {

			playSelectedChannel();

		}

	}

	private void checkPopupMenu(MouseEvent e) {
		// A new menu is built on every trigger from the current selection. Items that need a
		// selection are added only when a row is selected, while the signal checks and the sorting
		// entries are always offered.
		if (e.isPopupTrigger()) {
			int selRow = jtResultTable.getSelectedRow();
			jpmResultChannles = new JPopupMenu();
			if (selRow != -1){

				ArrayList<String> alGroupTypes = new ArrayList<String>(hsGroupTitles);
				Collections.sort(alGroupTypes);
				// Shared by every existing-group item: the clicked item's text is the title
				// assigned to all selected channels.
				ActionListener al = new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).groupTitle = e.getActionCommand();
						}

						settings.saveSettings("add selected channels to " + e.getActionCommand() + " group");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						// The rebuild in reloadPlaylistData clears the selection, so the previous
						// rows are reselected by index.
						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}

					}
				};

				for (int i = 0; i < alGroupTypes.size(); i++){
					JMenuItem jmi = new JMenuItem(alGroupTypes.get(i));
					jmi.addActionListener(al);
					jpmResultChannles.add(jmi);
				}

				jpmResultChannles.add(new JSeparator());

				JMenuItem jmiAddToNewGroupTitle = new JMenuItem(messages.getString("menuItem.addChannelsToNewGroup"));
				jmiAddToNewGroupTitle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"));
						if ( (gTitle == null) || (gTitle.length() == 0) ) return;

						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).groupTitle = gTitle;
						}
						settings.saveSettings("added selected channels to new group");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jpmResultChannles.add(jmiAddToNewGroupTitle);

				JMenuItem jmiRenameChannel = new JMenuItem(messages.getString("menuItem.renameChannel"));
				jmiRenameChannel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int selRow = jtResultTable.getSelectedRow();
						String prevChName = alResultChannels.get(selRow).xbmcName != null ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;
						if (prevChName == null) return;
						String newChName = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewChannelName"), prevChName);
						if ( (newChName == null) || (newChName.length() == 0) ) return;

						// Entering the original playlist name clears xbmcName instead of storing a
						// duplicate of it.
						if (newChName.equals(alResultChannels.get(selRow).name)){
							alResultChannels.get(selRow).xbmcName = null;
						} else {
							alResultChannels.get(selRow).xbmcName = newChName;
						}
						settings.saveSettings("channel renamed");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);

					}
				});
				if (jtResultTable.getSelectedRowCount() > 1) {
					jmiRenameChannel.setEnabled(false);
				}
				jpmResultChannles.add(jmiRenameChannel);

				JMenuItem jmiReanameGroupTitle = new JMenuItem(messages.getString("menuItem.renameGroup"));
				jmiReanameGroupTitle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int selRow = jtResultTable.getSelectedRow();
						String prevGTitle = alResultChannels.get(selRow).groupTitle;
						if (prevGTitle == null) return;
						String gTitle = JOptionPane.showInputDialog(jfMainWin, messages.getString("messageDialog.enterNewGroupTitle"), prevGTitle);
						if ( (gTitle == null) || (gTitle.length() == 0) ) return;

						// Renames every channel that carries the old title, not only the selected
						// ones.
						for (int i = 0; i < alResultChannels.size(); i++){
							if ( prevGTitle.equals(alResultChannels.get(i).groupTitle) ) {
								alResultChannels.get(i).groupTitle = gTitle;
							}
						}

						settings.saveSettings("group title renamed");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
					}
				});
				if ( (jtResultTable.getSelectedRowCount() > 1) || (alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle == null) )
				{
					jmiReanameGroupTitle.setEnabled(false);
				}
				jpmResultChannles.add(jmiReanameGroupTitle);

				JMenuItem jmiRemoveGroupTitle = new JMenuItem(messages.getString("menuItem.removeChannelsFromGroup"));
				jmiRemoveGroupTitle.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).groupTitle = null;
						}
						settings.saveSettings("removed selected channels from group");
						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jpmResultChannles.add(jmiRemoveGroupTitle);


				//deint mode

				jpmResultChannles.add(new JSeparator());
				JMenu jmPlaybackOptions = new JMenu(messages.getString("menuItem.playbackOptions"));

				JMenu jmDeintMode = new JMenu(getMessage("osd.deintMode"));
				JMenuItem jmiDeintMode[] = new JMenuItem[4];

				jmiDeintMode[0] = new JMenuItem(getMessage("osd.deintMode.default"));
				jmiDeintMode[1] = new JMenuItem(getMessage("osd.deintMode.on"));
				jmiDeintMode[2] = new JMenuItem(getMessage("osd.deintMode.smooth"));
				jmiDeintMode[3] = new JMenuItem(getMessage("osd.deintMode.off"));

				// Item 0 stores null, meaning the default; items 1 to 3 store OSDScreen.deintModes
				// at the same index.
				for (int i = 0; i < jmiDeintMode.length; i++){
					jmDeintMode.add(jmiDeintMode[i]);
					final int iFinal = i;
					jmiDeintMode[i].addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {


							display.closeOSD();

							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								alResultChannels.get(resultSelRows[i]).deintMode = iFinal == 0 ? null : OSDScreen.deintModes[iFinal];
							}

							settings.saveSettings("set deinterlace mode of selected channels to: " + OSDScreen.deintModes[iFinal]);

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}

						}
					});
				}

				jmPlaybackOptions.add(jmDeintMode);

				//aspect ratio

				JMenu jmAspectRatio = new JMenu(getMessage("osd.aspectRatio"));
				JMenuItem jmiAspectRatio[] = new JMenuItem[OSDScreen.aspectRatios.length];

			    // Item 0 is the default entry; the others are labelled with the ratio strings from
			    // OSDScreen.aspectRatios.
			    jmiAspectRatio[0] = new JMenuItem(getMessage("osd.aspectRatio.default"));

				for (int i = 1; i < OSDScreen.aspectRatios.length; i++){
			    	jmiAspectRatio[i] = new JMenuItem(OSDScreen.aspectRatios[i]);
				}

				for (int i = 0; i < jmiAspectRatio.length; i++){
					jmAspectRatio.add(jmiAspectRatio[i]);
					final int iFinal = i;
					jmiAspectRatio[i].addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {


							display.closeOSD();


							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								alResultChannels.get(resultSelRows[i]).aspectRatio = iFinal == 0 ? null : OSDScreen.aspectRatios[iFinal];
							}

							settings.saveSettings("set aspect ratio of selected channels to: " + OSDScreen.aspectRatios[iFinal]);

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}




						}
					});
				}

				jmPlaybackOptions.add(jmAspectRatio);

				//zoom


				JMenu jmZoom = new JMenu(getMessage("osd.zoom"));
				JMenuItem jmiZoom[] = new JMenuItem[4];

				// As with deinterlacing, item 0 stores null and the others store
				// OSDScreen.zoomModes at the same index.
				jmiZoom[0] = new JMenuItem(getMessage("osd.zoom.default"));
				jmiZoom[1] = new JMenuItem(getMessage("osd.zoom.normal"));
				jmiZoom[2] = new JMenuItem(getMessage("osd.zoom.zoom"));
				jmiZoom[3] = new JMenuItem(getMessage("osd.zoom.fitWidth"));

				for (int i = 0; i < jmiZoom.length; i++){
					jmZoom.add(jmiZoom[i]);
					final int iFinal = i;
					jmiZoom[i].addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent arg0) {


							display.closeOSD();


							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								alResultChannels.get(resultSelRows[i]).zoom = iFinal == 0 ? null : OSDScreen.zoomModes[iFinal];
							}

							settings.saveSettings("set zoom mode of selected channels to: " + OSDScreen.zoomModes[iFinal]);

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}

						}
					});
				}

				jmPlaybackOptions.add(jmZoom);

				jpmResultChannles.add(jmPlaybackOptions);

				jpmResultChannles.add(new JSeparator());

				JMenuItem jmiShowChannel = new JMenuItem(messages.getString("menuItem.showSelectedChannels"));
				jmiShowChannel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).hide = false;
						}

						settings.saveSettings("selected channels marked as SHOW");

						saveResultTableVisualState();
						reloadAllData();



					}
				});
				jpmResultChannles.add(jmiShowChannel);

				JMenuItem jmiHideChannel = new JMenuItem(messages.getString("menuItem.hideSelectedChannels"));
				jmiHideChannel.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).hide = true;
						}


						settings.saveSettings("selected channels marked as HIDE");

						saveResultTableVisualState();
						reloadAllData();


					}
				});
				jpmResultChannles.add(jmiHideChannel);





				JMenuItem jmiHideLostInSelection = new JMenuItem(messages.getString("menuItem.hideLostInSelection"));
				jmiHideLostInSelection.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							if (alResultChannels.get(resultSelRows[i]).lost) {
								alResultChannels.get(resultSelRows[i]).hide = true;
							}
						}

						settings.saveSettings("lost channels in selectection hidden");

						saveResultTableVisualState();
						reloadAllData();


					}
				});
				jpmResultChannles.add(jmiHideLostInSelection);
				// Both lost-channel items start disabled and are enabled below if any selected
				// channel is lost.
				jmiHideLostInSelection.setEnabled(false);



				JMenuItem jmiRemoveLostInSelection = new JMenuItem(messages.getString("menuItem.removeLostInSelection"));
				jmiRemoveLostInSelection.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						// Removal walks the selection from the end so earlier removals do not
						// shift indices still to come: for rows 2 and 5, row 5 is removed before
						// row 2.
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							if (alResultChannels.get(resultSelRows[i]).lost) {
								alResultChannels.remove(resultSelRows[i]);
							}
						}

						settings.saveSettings("removed lost channels in selection");

						reloadAllData();



					}
				});
				jpmResultChannles.add(jmiRemoveLostInSelection);

				int[] resultSelRows = jtResultTable.getSelectedRows();
				jmiRemoveLostInSelection.setEnabled(false);

				for (int i = 0; i < resultSelRows.length; i++){
					if ( alResultChannels.get(resultSelRows[i]).lost ) {
						jmiHideLostInSelection.setEnabled(true);
						jmiRemoveLostInSelection.setEnabled(true);
						break;
					}
				}


				JMenuItem jmiRemoveSelectedChannels = new JMenuItem(messages.getString("menuItem.removeSelectedChannels"));
				jmiRemoveSelectedChannels.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						// Again removed from the highest index down. Settings are saved before and
						// after the synchronous rebuild, and a staged reload follows.
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							alResultChannels.remove(resultSelRows[i]);
						}

						settings.saveSettings("removed selected channels 1/2");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						settings.saveSettings("removed selected channels 2/2");

						reloadAllData();


					}
				});
				jpmResultChannles.add(jmiRemoveSelectedChannels);

				selRow = jtResultTable.getSelectedRow();
				if (selRow >= 0) {
					jmiRemoveSelectedChannels.setEnabled(true);
				} else{
					jmiRemoveSelectedChannels.setEnabled(false);
				}


				jpmResultChannles.add(new JSeparator());

				JMenu jmEPGShift = new JMenu(messages.getString("menuItem.epgShift"));

				JMenu jmEPGShiftMinus = new JMenu(messages.getString("menuItem.epgShift-"));
				JMenu jmEPGShiftPlus = new JMenu(messages.getString("menuItem.epgShift+"));

				jmEPGShift.add(jmEPGShiftMinus);

				// For i up to 0, k equals i, giving -24 through -1 in the minus submenu plus the
				// "none" entry. For i above 0, k = 25 - i, so i=1 gives +24 and i=24 gives +1, and
				// the plus submenu lists +24 first, counting down.
				for (int i = -24; i <= 24; i++){
					int k = i;
					if (i > 0) k = 25 - i;
					JMenuItem jmiEPGShift = new JMenuItem(k == 0 ? messages.getString("menuItem.epgShiftNone") : (k > 0 ? "+" : "") + k);
					jmiEPGShift.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent arg0) {
							int[] resultSelRows = jtResultTable.getSelectedRows();
							for (int i = 0; i < resultSelRows.length; i++){
								// The action command is the item's label. The "none" label stores
								// 0, and labels such as "+5" or "-3" parse to 5 and -3.
								if (messages.getString("menuItem.epgShiftNone").equals(arg0.getActionCommand())){
									alResultChannels.get(resultSelRows[i]).tvgShift = 0;
								} else {
									try{
										alResultChannels.get(resultSelRows[i]).tvgShift = Integer.parseInt(arg0.getActionCommand());
									} catch (NumberFormatException e) {
										alResultChannels.get(resultSelRows[i]).tvgShift = 0;
									}
								}
							}

							settings.saveSettings("EPG shift changed");

							saveResultPlaylist(true);
							reloadPlaylistData(false);

							for (int i = 0; i < resultSelRows.length; i++){
								jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
							}

						}
					});
					if (i < 0){
						jmEPGShiftMinus.add(jmiEPGShift);
					} else if (i == 0){
						jmEPGShift.add(jmiEPGShift);
					}else {
						jmEPGShiftPlus.add(jmiEPGShift);
					}
				}
				jmEPGShift.add(jmEPGShiftPlus);
				jpmResultChannles.add(jmEPGShift);

				jpmResultChannles.add(new JSeparator());


				JMenuItem jmiSetAsRadio = new JMenuItem(messages.getString("menuItem.setChannelsAsRadio"));
				jmiSetAsRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).radio = true;
						}

						settings.saveSettings("selected channels marked as radio");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}

					}
				});
				jpmResultChannles.add(jmiSetAsRadio);

				JMenuItem jmiUnsetAsRadio = new JMenuItem(messages.getString("menuItem.unsetChannelsAsRadio"));
				jmiUnsetAsRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = 0; i < resultSelRows.length; i++){
							alResultChannels.get(resultSelRows[i]).radio = false;
						}

						settings.saveSettings("selected channels marked as not radio");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jpmResultChannles.add(jmiUnsetAsRadio);



				jpmResultChannles.add(new JSeparator());
			}


			JMenu jmChannelsSignal = new JMenu(messages.getString("menuItem.channelsSignal"));

			// The label depends on props.checkOnlyUDPChannels. The item is disabled while the
			// display is already checking streams.
			JMenuItem jmiScanSignalForNotHiddenChannels = new JMenuItem(props.checkOnlyUDPChannels ? messages.getString("menuItem.scanAllNotHiddenUDPChannels") : messages.getString("menuItem.scanAllNotHiddenChannels"));
			jmiScanSignalForNotHiddenChannels.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					checkChannelsSignal(false);
				}
			});

			jmChannelsSignal.add(jmiScanSignalForNotHiddenChannels);


			if (display != null) {
				if (display.isCheckingStreamAlive()) jmiScanSignalForNotHiddenChannels.setEnabled(false);
			}


			if (selRow != -1){

				JMenuItem jmiScanSignalInSelection = new JMenuItem(messages.getString("menuItem.scanSelectedChannels"));
				jmiScanSignalInSelection.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						checkChannelsSignal(true);
					}
				});
				jmChannelsSignal.add(jmiScanSignalInSelection);


				if (display != null) {
					if (display.isCheckingStreamAlive()) jmiScanSignalInSelection.setEnabled(false);
				}


				JMenuItem jmiRemoveNoSignalFlag = new JMenuItem(messages.getString("menuItem.removeNoSignalFlagInSelection"));
				jmiRemoveNoSignalFlag.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {

						int[] resultSelRows = jtResultTable.getSelectedRows();
						for (int i = resultSelRows.length - 1; i >= 0; i--){
							// Clears the no-signal flag on the selected channels that have it; the
							// item is enabled below only when at least one does.
							if (alResultChannels.get(resultSelRows[i]).noSignal) {
								alResultChannels.get(resultSelRows[i]).noSignal = false ;
							}
						}

						settings.saveSettings("removed no signal flag in selection");

						saveResultPlaylist(true);
						reloadPlaylistData(false);

						for (int i = 0; i < resultSelRows.length; i++){
							jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
						}


					}
				});
				jmChannelsSignal.add(jmiRemoveNoSignalFlag);

				int[] resultSelRows = jtResultTable.getSelectedRows();
				jmiRemoveNoSignalFlag.setEnabled(false);

				for (int i = 0; i < resultSelRows.length; i++){
					if ( alResultChannels.get(resultSelRows[i]).noSignal ) {
						jmiRemoveNoSignalFlag.setEnabled(true);
						break;
					}
				}


			}

			jpmResultChannles.add(jmChannelsSignal);






			jpmResultChannles.add(new JSeparator());

			JMenu jmSorting = new JMenu(messages.getString("menuItem.sorting"));


			JMenuItem jmiSortAllChannels = new JMenuItem(messages.getString("menuItem.sorting.allChannels"));
			jmiSortAllChannels.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// Sorts by display name using String.compareTo, which is case-sensitive, so
					// "Zeta" sorts before "alpha".
					Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {

						public int compare(ChannelInfo ch1, ChannelInfo ch2) {
							String name1 = ch1.xbmcName != null ? ch1.xbmcName : ch1.name;
							String name2 = ch2.xbmcName != null ? ch2.xbmcName : ch2.name;

							return name1.compareTo(name2);
						}
					});


					settings.saveSettings("sorted: all channels");

					saveResultPlaylist(true);
					reloadPlaylistData(false);




				}
			});
			jmSorting.add(jmiSortAllChannels);


			JMenuItem jmiSortGroups = new JMenuItem(messages.getString("menuItem.sorting.allGroups"));
			jmiSortGroups.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					Collections.sort(alResultChannels, new Comparator<ChannelInfo>() {

						public int compare(ChannelInfo ch1, ChannelInfo ch2) {

							// Ungrouped channels go last. Collections.sort is stable, so channels
							// within one group keep their relative order.
							if (ch1.groupTitle == null && ch2.groupTitle == null ) return 0;
							if (ch1.groupTitle == null && ch2.groupTitle != null ) return 1;
							if (ch1.groupTitle != null && ch2.groupTitle == null ) return -1;

							return ch1.groupTitle.compareTo(ch2.groupTitle);
						}
					});



					settings.saveSettings("sorted: all groups");

					saveResultPlaylist(true);
					reloadPlaylistData(false);


				}
			});
			jmSorting.add(jmiSortGroups);

			JMenuItem jmiSortInSelectedGroup = new JMenuItem(messages.getString("menuItem.sorting.allInSelectedGroup"));
			jmiSortInSelectedGroup.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {


					// The group's channels are sorted by display name and written back into the
					// positions the group already held. If the group sits at rows 1, 4 and 6,
					// those rows receive the sorted channels and every other row stays put.
					String gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;


					ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();

					for (int i = 0; i < alResultChannels.size(); i++){
						if (gTitle.equals(alResultChannels.get(i).groupTitle)){
							alTmp.add(alResultChannels.get(i));
						}
					}

					Collections.sort(alTmp, new Comparator<ChannelInfo>() {

						public int compare(ChannelInfo ch1, ChannelInfo ch2) {
							String name1 = ch1.xbmcName != null ? ch1.xbmcName : ch1.name;
							String name2 = ch2.xbmcName != null ? ch2.xbmcName : ch2.name;

							return name1.compareTo(name2);
						}
					});

					int j = 0;
					for (int i = 0; i < alResultChannels.size(); i++){
						if (gTitle.equals(alResultChannels.get(i).groupTitle)){
							alResultChannels.set(i, alTmp.get(j));
							j++;
						}
					}




					settings.saveSettings("sorted: in selected group");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiSortInSelectedGroup);

			String gTitle = null;
			if ( (jtResultTable.getSelectedRow() != -1) && (jtResultTable.getSelectedRowCount() == 1) ) {
				gTitle = alResultChannels.get(jtResultTable.getSelectedRow()).groupTitle;
			}

			// Enabled only for a single selected channel that has a group.
			if (jtResultTable.getSelectedRow() == -1 || jtResultTable.getSelectedRowCount() > 1 || gTitle == null) {
				jmiSortInSelectedGroup.setEnabled(false);
			}


			JMenuItem jmiMoveGroupedToTop = new JMenuItem(messages.getString("menuItem.sorting.moveGroupedToTop"));
			jmiMoveGroupedToTop.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// Stable partition. For [a(no group), b(G), c(no group), d(G)], b moves to 0
					// giving [b,a,c,d], then d moves to 1 giving [b,d,a,c]; grouped and ungrouped
					// channels each keep their order.
					int lastGrouped = 0;
					for (int i = 0; i < alResultChannels.size(); i++) {

						if (alResultChannels.get(i).groupTitle != null){
							if (i == lastGrouped) {
								lastGrouped++;
							} else {
								ChannelInfo channelInfo = alResultChannels.get(i);
								alResultChannels.remove(i);
								alResultChannels.add(lastGrouped, channelInfo);
								lastGrouped++;
							}
						}
					}


					settings.saveSettings("sorted: moved grouped to top");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiMoveGroupedToTop);



			JMenuItem jmiMoveHiddenToBottom = new JMenuItem(messages.getString("menuItem.sorting.moveHiddenToBottom"));
			jmiMoveHiddenToBottom.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {


					ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();

					int size = alResultChannels.size();

					// Hidden channels are collected from the end and appended in reverse, so they
					// keep their original order at the bottom.
					for (int i = size - 1; i >= 0; i--) {
						if (alResultChannels.get(i).hide) {
							alTmp.add(alResultChannels.get(i));
							alResultChannels.remove(i);
						}
					}

					for (int i = alTmp.size() - 1; i >=0 ;i--) {
						alResultChannels.add(alTmp.get(i));
					}



					settings.saveSettings("sorted: moved hidden to bottom");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiMoveHiddenToBottom);




			JMenuItem jmiProviderOrdering = new JMenuItem(messages.getString("menuItem.sorting.setProvOrdering"));
			jmiProviderOrdering.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {

					// Rebuilds the result list in provider order, saves settings and the playlist,
					// then rebuilds once more in default ordering.
					reloadPlaylistData(true);

					settings.saveSettings("sorted: providers ordering setted");

					saveResultPlaylist(true);
					reloadPlaylistData(false);

				}
			});
			jmSorting.add(jmiProviderOrdering);



			jpmResultChannles.add(jmSorting);




			jpmResultChannles.show(jtResultTable, e.getX(), e.getY());
		}
	}

    private void addNewProviderURL() {
        ProviderURLDialog providerDialog = new ProviderURLDialog(jfMainWin);
        providerDialog.setEPGNames(alEPGURLs);
        providerDialog.setVisible(true);
        ProviderData p = providerDialog.getProviderData();
        // Cancelling, or leaving the URL empty, adds nothing.
        if (p == null || p.url == null || p.url.length() == 0) return;
        for (int i = 0; i < alProviders.size(); i++) {
            // Names must be unique regardless of case, the same rule the table editor applies.
            if (alProviders.get(i).name.equalsIgnoreCase(p.name)) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.provNameMustBeUnique"), messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        alProviders.add(p);
        DefaultTableModel dtmProvURLs = (DefaultTableModel)jtProvidersURLs.getModel();
        // The XSPF flag goes to column 3, the EPG name is shown only for XSPF providers, and the
        // status column starts empty. No reload is queued here.
        Object data[] = {p.name, p.url, p.encoding, new Boolean(p.format == ProviderData.TYPE_XSPF), (p.format == ProviderData.TYPE_XSPF) ? p.epgName : "", ""};
        dtmProvURLs.addRow(data);
        dtmProvURLs.fireTableDataChanged();
    }

    private void removeProviderURL() {
        int selRow = jtProvidersURLs.getSelectedRow();
        if (selRow == -1) return;
        // The list entry and the table row are removed at the same index to keep them aligned, and
        // then a full reload is queued.
        alProviders.remove(selRow);
        DefaultTableModel dtmProvURLs = (DefaultTableModel)jtProvidersURLs.getModel();
        dtmProvURLs.removeRow(selRow);
        dtmProvURLs.fireTableDataChanged();
        //settings changed, reload everything
        reloadAllData();
    }

    private void addNewEPGURL() {
        EPGURLDialog epgDialog = new EPGURLDialog(jfMainWin);
        epgDialog.setVisible(true);
        EPGURLData e = epgDialog.getEPGURLData();
        if (e == null || e.url == null || e.url.length() == 0) return;
        // A short name is required as well as a URL, because the table and the uniqueness check
        // both key on it.
        if (e.shortName == null || e.shortName.length() == 0) return;
        for (int i = 0; i < alEPGURLs.size(); i++) {
            if (alEPGURLs.get(i).shortName.equalsIgnoreCase(e.shortName)) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.epgNameMustBeUnique"), messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }
        alEPGURLs.add(e);
        DefaultTableModel dtmEPGURLs = (DefaultTableModel)jtEPGURLs.getModel();
        // Row layout matches the EPG URL table: name, URL, flag, two encodings and an empty
        // status.
        Object data[] = {e.shortName, e.url, new Boolean(e.jtv), e.fileEncoding, e.dataEncoding, ""};
        dtmEPGURLs.addRow(data);
        dtmEPGURLs.fireTableDataChanged();
    }

    private void removeEPGURL() {
        int selRow = jtEPGURLs.getSelectedRow();
        if (selRow == -1) return;
        alEPGURLs.remove(selRow);
        DefaultTableModel dtmEPGURLs = (DefaultTableModel)jtEPGURLs.getModel();
        dtmEPGURLs.removeRow(selRow);
        dtmEPGURLs.fireTableDataChanged();
        //settings changed, reload everything
        reloadAllData();
    }

    private void moveSelectedChannelsUp() {
        int selRow = jtResultTable.getSelectedRow();
        // Blocked when the first selected row is already at the top.
        if (selRow <= 0) return;
        int resultSelRows[] = jtResultTable.getSelectedRows();
        //remove rows from list
        ChannelInfo ci;
        // In ascending order each channel moves into the slot above it: rows 3 and 4 become 2 and
        // 3, and rows 2 and 5 become 1 and 4.
        for (int i = 0; i < resultSelRows.length; i++) {
            selRow = resultSelRows[i];
            ci = alResultChannels.get(selRow);
            alResultChannels.remove(selRow);
            selRow--;
            //add new
            alResultChannels.add(selRow, ci);
            resultSelRows[i] = selRow;
        }
        settings.saveSettings("moved up selected channels");
        // saveResultPlaylist(false) reorders the existing display list without reloading logos;
        // only the table is rebuilt, and no playlist file is re-read.
        saveResultPlaylist(false);
        updateResultTable();
        jtResultTable.clearSelection();
        for (int i = 0; i < resultSelRows.length; i++)
            jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
        jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[0], 0, true)));
    }

    private void moveSelectedChannelsDown() {
        int selRow = jtResultTable.getSelectedRow();
        if (selRow == -1) return;
        int resultSelRows[] = jtResultTable.getSelectedRows();
        // Blocked when the last selected row is already at the bottom.
        if (resultSelRows[resultSelRows.length-1] == jtResultTable.getRowCount()-1) return;
        //remove rows from list
        ChannelInfo ci;
        // Walked from the end so a channel never moves into a slot another selected channel is
        // about to leave.
        for (int i = (resultSelRows.length-1); i >= 0; i--) {
            selRow = resultSelRows[i];
            ci = alResultChannels.get(selRow);
            alResultChannels.remove(selRow);
            selRow++;
            //add new
            alResultChannels.add(selRow, ci);
            resultSelRows[i] = selRow;
        }
        settings.saveSettings("moved down selected channels");
        saveResultPlaylist(false);
        updateResultTable();
        jtResultTable.clearSelection();
        for (int i = 0; i < resultSelRows.length; i++)
            jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[i], resultSelRows[i]);
        jtResultTable.scrollRectToVisible(new Rectangle(jtResultTable.getCellRect(resultSelRows[resultSelRows.length-1], 0, true)));
    }

    private boolean checkOnlyOneRowSelectedInResultTable() {
        if (jtResultTable.getSelectedRowCount() > 1) {
            JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.selectOnlyOneChannel"), messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    private void setResultTableTooltip(MouseEvent e) {
        // Row from the mouse height over a fixed row height. Below the last row the previous
        // tooltip is left in place.
        int pntRow = e.getY() / jtResultTable.getRowHeight();
        if (pntRow > (alResultChannels.size()-1)) return;
        String tooltip = "<html><B>" + messages.getString("table.result.tooltip.channel") + ": </B>" + alResultChannels.get(pntRow).name;
        if (alResultChannels.get(pntRow).xbmcName != null)
            tooltip += "<P><B>" + messages.getString("table.result.tooltip.renamed") + ": </B>" + alResultChannels.get(pntRow).xbmcName;
        tooltip += "<P><B>URL: </B>" + alResultChannels.get(pntRow).line2;
        if (alResultChannels.get(pntRow).provider != null)
            tooltip += "<P><B>" + messages.getString("table.result.tooltip.provider") + ": </B>" + alResultChannels.get(pntRow).provider;
        if (alResultChannels.get(pntRow).addDate != null)
            tooltip += "<P><B>" + messages.getString("table.result.tooltip.addDate") + ": </B>" + alResultChannels.get(pntRow).addDate;
        // Lost, hidden and no-signal are joined with commas, and the status line appears only when
        // at least one applies.
        String status = null;
        if (alResultChannels.get(pntRow).lost)
            status = messages.getString("table.result.tooltip.lost");
        if (alResultChannels.get(pntRow).hide) {
            if (status != null)
                status += ", " + messages.getString("table.result.tooltip.hidden");
            else
                status = messages.getString("table.result.tooltip.hidden");
        }
        if (alResultChannels.get(pntRow).noSignal) {
            if (status != null)
                status += ", " + messages.getString("table.result.tooltip.noSignal");
            else
                status = messages.getString("table.result.tooltip.noSignal");
        }
        if (status != null) {
            status = "<P><B>" + messages.getString("table.result.tooltip.status") + ": </B>" + status;
            tooltip += status;
        }
        tooltip += "</html>";
        jtResultTable.setToolTipText(tooltip);
    }

    private void backupSettings() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(messages.getString("messageDialog.selectBackupSettingsFile"));
        jfc.setApproveButtonText("Save");
        FileFilter xmlFilter = new FileNameExtensionFilter("XML", "xml");
        jfc.setFileFilter(xmlFilter);
        // An open dialog whose approve text is changed to Save.
        int returnVal = jfc.showOpenDialog(jfMainWin);
        if (returnVal == JFileChooser.APPROVE_OPTION) {  
            try {
                String filename = jfc.getSelectedFile().getPath();
                if (filename != null) {
                    // "backup.xml" has length 10 with the last "XML" at 7, a difference of 3, so
                    // it is kept. "backup" gives 6 - (-1) = 7 and becomes "backup.xml".
                    if ((filename.length() - filename.toUpperCase().lastIndexOf("XML")) != 3)
                        filename += ".xml";
                    Files.copy(Paths.get(appDataDir + "settings.xml"), Paths.get(filename), StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (IOException e) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.errorSavingSettingsFile"), messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void restoreSettings() {
        JFileChooser jfc = new JFileChooser();
        jfc.setDialogTitle(messages.getString("messageDialog.selectBackupSettingsFile"));
        jfc.setApproveButtonText("Load");
        FileFilter xmlFilter = new FileNameExtensionFilter("XML", "xml");
        jfc.setFileFilter(xmlFilter);
        int returnVal = jfc.showOpenDialog(jfMainWin);
        if (returnVal == JFileChooser.APPROVE_OPTION) {  
            try {
                String filename = jfc.getSelectedFile().getPath();
                if (filename != null)
                    Files.copy(Paths.get(filename), Paths.get(appDataDir + "settings.xml"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.errorLoadingSettingsFile"), messages.getString("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
                return;
            }
        }
        // These steps run even when the chooser was cancelled. A fresh Properties replaces props,
        // settings.xml is read into it, guiMode is set back to settings and a full reload is
        // queued.
        props = new Properties();
        settings.loadSettings(false, "settings restored");
        guiMode = SETTINGS_MODE;
        reloadAllData();
    }

    //checks that each channel's tvg-id and tvg-name still match the same EPG entry, correcting mismatches
    private boolean checkEPGCorrespondance() {
        // Returns false with no EPG loaded, which leaves all links untouched.
        if (alResultChannels == null || alEPGChannelInfo == null || alEPGChannelInfo.size() == 0) return false;
        String tvgId = null;
        String tvgName = null;
        boolean foundIdInEPG;
        boolean anyChanges = false;
        for (int i = 0; i < alResultChannels.size(); i++) {
            tvgId = alResultChannels.get(i).tvgId;
            tvgName = alResultChannels.get(i).tvgName;
            if (tvgId == null || tvgName == null) continue;
            foundIdInEPG = false;
            // For a channel with tvgId "12" and tvgName "News": if EPG id "12" is now named
            // "Sport" and id "40" is named "News", the channel is moved to "40". If no EPG entry
            // is named "News", both values are cleared.
            for (int j = 0; j < alEPGChannelInfo.size(); j++) {
                if (tvgId.equals(alEPGChannelInfo.get(j).id)) {
                    foundIdInEPG = true;
                    if (!tvgName.equals(alEPGChannelInfo.get(j).name)) {
                        findEPGBackCorrespondance(tvgId, tvgName, i);
                        anyChanges = true;
                    }
                    break;
                }
            }
            if (!foundIdInEPG) {
                findEPGBackCorrespondance(tvgId, tvgName, i);
                anyChanges = true;
            }
        }
        // Settings are saved only when at least one channel changed.
        if (anyChanges) {
            settings.saveSettings("EPG uncorrespondance eliminated");
        }
        return anyChanges;
    }

    private void findEPGBackCorrespondance(String tvgId, String tvgName, int resultRowNum) {
        System.out.println("Uncorrespondance found for channel: '" + alResultChannels.get(resultRowNum).name + "'");
        System.out.println("Previous tvg-id=\"" + tvgId + "\", tvg-name=\"" + tvgName + "\"");
        boolean foundBack = false;
        // The first EPG entry with the same name supplies the new id. With none, the whole link is
        // removed.
        for (int k = 0; k < alEPGChannelInfo.size(); k++) {
            if (tvgName.equals(alEPGChannelInfo.get(k).name)) {
                alResultChannels.get(resultRowNum).tvgId = alEPGChannelInfo.get(k).id;
                foundBack = true;
                break;
            }
        }
        if (!foundBack) {
            alResultChannels.get(resultRowNum).tvgId = null;
            alResultChannels.get(resultRowNum).tvgName = null;
        }
        System.out.println("Corrected tvg-id=\"" + alResultChannels.get(resultRowNum).tvgId + "\", tvg-name=\"" + alResultChannels.get(resultRowNum).tvgName + "\"");
    }


	/**
	 * Timer action to be executed
	 */
	private void timerAction()
	{
		// Shows the splash on the very first tick, before any waiting.
		if (needShowSplash == true) {
			
			display.setSplashStart(true);
			needShowSplash = false;
		}

		// Stage -1 marks a step in progress. Ticks do nothing until reloadAllData sets a new
		// stage.
		if (reloadAllDataStage == -1) return;
		// While a worker thread runs, the tick ends here, so the stages, the idle work and the
		// periodic actions all wait for it.
		if (playlistsDownloader != null && playlistsDownloader.isAlive() == true) return;
		if (epgDownloader != null && epgDownloader.isAlive() == true) return;
		if (epgReloader != null && epgReloader.isAlive() == true) return;
		if (epgSaver != null && epgSaver.isAlive() == true) return;

		// Each startup download sets the stage to -1 before starting, so the next steps wait for
		// it. A download that cannot start calls reloadAllData(0) to release the wait.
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
		// The first full reload runs after the startup downloads; it also cancels any startup
		// download that has not started yet.
		if (startupReload == true) {
			startupReload = false;
			startupDownloadPlaylists = false;
			startupDownloadEPG = false;
			reloadAllData();
			return;
		}
		// Stage 1 reads settings, rebuilds playlists and the result list, then loads the EPG.
		// reloadEPGFile either queues stage 2 at once or leaves it to the EPG reloader.
		if (reloadAllDataStage == 1) {
			reloadAllDataStage = -1;
			settings.loadSettings(true, "before reload all data");
			reloadProvPlaylists();
			createResultAndLostPlaylist(false);
			reloadEPGFile();
			return;
		}
		// checkEPGCorrespondance can change tvgIds, so it runs before the playlist is written and
		// the table built. saveResultEPG then queues stage 3 or leaves it to the EPG saver.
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
		// Stage 3 drops back to idle, runs the one-time startup signal check if enabled, and
		// restores the selection and scroll position saved before the reload.
		if (reloadAllDataStage == 3) {
			reloadAllDataStage = 0;
			if (startupChannelsSignalCheck == true && props.startupCheckChannelsSignal == true) {
				checkChannelsSignal(false);
				startupChannelsSignalCheck = false;
			}
			else {
				startupChannelsSignalCheck = false;
			}
			if (reloadSelRows != null) {
				for (int i = 0; i < reloadSelRows.length; i++) jtResultTable.getSelectionModel().addSelectionInterval(reloadSelRows[i], reloadSelRows[i]);
			}
			if (reloadVertScrollBarValue >= 0) jspResultTable.getVerticalScrollBar().setValue(reloadVertScrollBarValue);
			return;
		}

		// Idle tick: the restore state is dropped and any download status window is closed.
		reloadSelRows = null;
		reloadVertScrollBarValue = -1;
		if (downloadStatusWindow != null) {
			downloadStatusWindow.setVisible(false);
			downloadStatusWindow.dispose();
			downloadStatusWindow = null;
		}

		// The first idle tick ends the splash and, when a file was given on the command line,
		// plays it directly.
		if (needHideSplash == true) {
			
			display.setSplashFinishEnabled();
			needHideSplash = false;
			if (startupVideoFilename != null) {
				display.setSourceMode(2);
				display.playFile(startupVideoFilename, null, 0);
			}
		}
		
		// Subtracting 10 seconds from now and testing after() repaints the timeline at most once
		// every 10 seconds.
		GregorianCalendar gc = (GregorianCalendar)GregorianCalendar.getInstance();
		gc.add(GregorianCalendar.SECOND, -10);
		if (gcLastEPGTimelineRepainted == null || gc.after(gcLastEPGTimelineRepainted) == true) {
			epgTimeline.repaint();
			gcLastEPGTimelineRepainted = (GregorianCalendar)GregorianCalendar.getInstance();
		}

		// Same test with the configured period: with a 60-minute period, a download starts once
		// the last one is more than 60 minutes old. Only a refused download resets the timestamp
		// here, which stops the timer retrying on every tick.
		if (props.autoDownloadPlaylistsEnabled == true) {
			gc = (GregorianCalendar)GregorianCalendar.getInstance();
			gc.add(GregorianCalendar.MINUTE, -props.autoDownloadPlaylistsPeriod);
			if (gcLastPlaylistsDownolad == null || gc.after(gcLastPlaylistsDownolad) == true) {
				if (downloadPlaylists(false, true) == false) gcLastPlaylistsDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
			}
		}

		if (props.autoDownloadEPGEnabled == true) {
			gc = (GregorianCalendar)GregorianCalendar.getInstance();
			// On days where EPG download is not allowed, the check is skipped entirely.
			if (props.isDownloadEPGonAllowed(gc.get(GregorianCalendar.DAY_OF_WEEK)) == true) {
				gc.add(GregorianCalendar.MINUTE, -props.autoDownloadEPGPeriod);
				if (gcLastEPGDownolad == null || gc.after(gcLastEPGDownolad) == true) {
					if (downloadEPG(true, true) == false) gcLastEPGDownolad = (GregorianCalendar)GregorianCalendar.getInstance();
				}
			}
		}

		if (props.autoCheckChannelsSignalEnabled == true) {
			gc = (GregorianCalendar)GregorianCalendar.getInstance();
			// Starts a signal check once the last recorded check is older than the configured
			// period.
			gc.add(GregorianCalendar.MINUTE, -props.autoCheckChannelsSignalPeriod);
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
		// A busy request is dropped, not queued.
		if (isBusy() == true) return;
		switch (eventType) {
		case EXIT_PROGRAM:
			// Exit is also refused while the logo downloader is running. Settings are saved before
			// the process ends.
			if (filesDownloader != null && filesDownloader.isAlive() == true) return;
			settings.saveSettings("on exit");
			System.exit(0);
			break;
		case CYCLE_FULLSCREEN:
			display.cycleFullscreen();
			break;
		case DOWNLOAD_PLAYLISTS:
			// A remote playlist request shows a notification and reloads after the download.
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
		// Stage -1, a live worker thread, an open download status window or a modal dialog each
		// count as busy.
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
		// Refused while busy, so values sent during a reload are dropped rather than saved.
		if (isBusy() == true || channelInfo == null) return false;
			
		boolean found = false;
		for (int i = 0; i < alResultChannels.size(); i++) {
			// Matching uses ChannelInfo.equals, and only the first equal result channel is
			// updated.
			if (channelInfo.equals(alResultChannels.get(i)) == false) continue;
			found = true;
			alResultChannels.get(i).aspectRatio = channelInfo.aspectRatio;	
			alResultChannels.get(i).deintMode = channelInfo.deintMode;
			alResultChannels.get(i).zoom = channelInfo.zoom;
			alResultChannels.get(i).audioTrack = channelInfo.audioTrack;
			break;
		}
		// Every equal entry in alShowChannels gets the same four values before settings are saved.
		if (found == true) {
			// The OSD list plays its own copies of the channels, so they take the values too.
			for (ChannelInfo showChannel : alShowChannels) {
				if (showChannel.equals(channelInfo) == false) continue;
				showChannel.aspectRatio = channelInfo.aspectRatio;
				showChannel.deintMode = channelInfo.deintMode;
				showChannel.zoom = channelInfo.zoom;
				showChannel.audioTrack = channelInfo.audioTrack;
			}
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
		if (checkOnlyOneRowSelectedInResultTable() == false) return;

		// A new ChannelInfo built from the selected entry is played, starting at 0.
		display.playStream(new ChannelInfo(alResultChannels.get(selRow)), 0);
	}


	/**
	 * Update or reload channels and EPG informaion and pass it to display
	 * 
	 * @param updateLogos if true reload logos
	 */
	private void setShowChannelsAndEPGtoDisplay(boolean updateLogos)
	{
		// With true, the display lists are rebuilt from scratch with fresh logo images. With
		// false, the existing ChannelInfo objects are kept and only filtered and reordered by the
		// result list.
		if (updateLogos == true) {
			alShowChannels = new ArrayList<ChannelInfo>();
			String group = null;
			for (int i = 0; i < alResultChannels.size(); i++) {
				if (alResultChannels.get(i).hide == true) continue;
				if (alResultChannels.get(i).noSignal == true) continue;
				ChannelInfo channelInfo = new ChannelInfo(alResultChannels.get(i));
				// Ungrouped channels take the last group seen above them; for "News" at one row
				// followed by an ungrouped channel, the latter is shown under "News".
				if (channelInfo.groupTitle == null) channelInfo.groupTitle = group;
				else group = channelInfo.groupTitle;
				alShowChannels.add(channelInfo);
			}
			
			for (int i = 0; i < alShowChannels.size(); i++) {
				if (alShowChannels.get(i).tvgLogo != null) {
					// Logos are loaded from props.logosDir, or from defaultLogosDir when that is
					// empty.
					alShowChannels.get(i).biLogo = Logo.loadLogoIcon((props.logosDir == null || props.logosDir.length() == 0) ? defaultLogosDir + File.separator + alShowChannels.get(i).tvgLogo : props.logosDir + File.separator + alShowChannels.get(i).tvgLogo, false);
				}
			}
			
			alShowEPG = new ArrayList<EPGChannelInfo>();
			if (alEPGChannelInfo != null) {
				// EPG entries are collected in show-channel order. A channel without a matching
				// EPG id contributes nothing to alShowEPG.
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
			// Existing objects keep their loaded logos. Hidden channels are dropped, and result
			// channels not already in the list are not added.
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
			// A channel is identified by both its playlist name and its stream URL; only the first
			// such channel is handled.
			if (alResultChannels.get(i).name.equals(name) == false || alResultChannels.get(i).line2.equals(line2) == false) continue;
			// No change means nothing is saved or rebuilt.
			if (alResultChannels.get(i).noSignal == noSignal) break;
			alResultChannels.get(i).noSignal = noSignal;
			// The selection is captured before the synchronous rebuild clears it, then restored by
			// index.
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
		// Passes the request to the display, which runs the check; true limits it to the selected
		// channels.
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
		
		if (guiMode == PLAY_MODE) {
			// Already in play mode means nothing changes. guiMode is still updated above, before
			// this return.
			if (jfMainWin.getContentPane().isAncestorOf(jpSettingsMode) == false) return;
			
			// The display's own controls are hidden before it is moved into the full-window panel.
			display.hideControls();
			jfMainWin.getContentPane().remove(jpSettingsMode);

			if (jpDisplayMode == null) {
				jpDisplayMode = new JPanel();
				jpDisplayMode.setLayout(new BorderLayout());
			}
			jpDisplayMode.add(display, BorderLayout.CENTER);
			display.setDisplaySizeMaximized(true);
			jfMainWin.getContentPane().add(jpDisplayMode);
			jfMainWin.getContentPane().revalidate();
    		jfMainWin.getContentPane().repaint();
    		display.requestFocusOSDScreen();
		}
		else if (guiMode == SETTINGS_MODE) {
			// Already in settings mode means nothing changes.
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
		// initOSDScreen is deferred until the event queue has processed the layout change, so it
		// sees the new display size.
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
		// Skipped while busy, because a staged reload rebuilds both tables itself.
		if (isBusy() == true) return;
		reloadLogosDir();
		updateResultTable();
	}



	/**
	 * messages is assigned in the constructor, so this works only after a LanbeTo instance has
	 * been created.
	 */
	public static String getMessage(String key) {
		return messages.getString(key);
	}

}

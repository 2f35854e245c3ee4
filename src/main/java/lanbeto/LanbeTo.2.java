package lanbeto;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import player.Display;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;

/**
 * Main window of the player. It holds the provider, EPG URL, channel, EPG and logo tables and the
 * lists behind them.
 */
public class LanbeTo {

    /**
     * Fallback logo folder, used when props.logosDir is null or empty.
     */
    public static String defaultLogosDir = null;

    public JFrame jfMainWin;

    public JTable jtResultTable;
    private JTable jtLogos;
    private Logo logo;
    /**
     * One entry per row of jtResultTable, in the same order.
     */
    public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();
    JTable jtEPG;
    /**
     * Null until EPG data is loaded. Once set, it is indexed by jtEPG row.
     */
    ArrayList<EPGChannelInfo> alEPGChannelInfo = null;
    private JLabel jlChannels;
    JTable jtProvidersURLs;
    /**
     * One entry per row of jtProvidersURLs, in the same order.
     */
    ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();
	/**
	 * One entry per row of jtEPGURLs, in the same order.
	 */
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
	JTable jtEPGURLs;
    public Properties props = new Properties();
    private PropertiesDialog propertiesDialog = null;
    JButton jbDownloadPlaylists;
    JButton jbDownloadEPGs;
    Display display;
    private boolean modalDialogShowing = false;
    public StatusLine statusLine;
    private JLabel jlEpgUrl;
    EPGTimeline epgTimeline;
    private Timer timer = null;
    private JPanel jpSettingsMode;
    /**
     * Holds 1 or 2 here. 1 is the settings layout built by initialize.
     */
    private int guiMode = 1;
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
    private JPanel jpDisplayAndLogo;
    private JPanel jpTop;
    private Settings settings = null;
    /**
     * Applied to the display at the end of initialize.
     */
    float startupVolume = 1.0F;
    boolean startupMute = false;
    private static ResourceBundle messages = null;
    /**
     * When set, initialize switches to GUI mode 2.
     */
    private static String startupVideoFilename = null;

    /**
     * Builds the window and its tables, wires their listeners, starts the timer and TCP readers,
     * and schedules the first data reload. messages and settings must be set before this runs,
     * since both are used without null checks.
     */
    private void initialize() {
        jfMainWin = new JFrame();
        jfMainWin.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent arg0) {
                // With DO_NOTHING_ON_CLOSE set below, closing the window goes only through this
                // call.
                makeActionIfNotBusy(100);
            }
            @Override
            public void windowIconified(WindowEvent e) {
                iconifyToTrayWindow();
            };
        });

        jfMainWin.setTitle("Perfect Player 1.0.7");
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is 1024 below a 1200-pixel screen and 1100 otherwise; height is 700 below 1000
        // pixels and 750 otherwise. A 1920x1080 screen gives 1100x750 placed at (410, 165). A
        // 1280x800 screen gives 1024x700 at (128, 50).
        jfMainWin.setSize(dim.width < 1200 ? 1024 : 1100, dim.height < 1000 ? 700 : 750);
        jfMainWin.setLocation(dim.width / 2 - jfMainWin.getSize().width / 2, dim.height / 2 - jfMainWin.getSize().height / 2);
        // The minimum width equals the smaller of the two start widths.
        jfMainWin.setMinimumSize(new Dimension(1024, 600));
        // The frame never closes on its own; windowClosing decides what happens.
        jfMainWin.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
        jpSettingsMode = new JPanel();
        jfMainWin.getContentPane().add(jpSettingsMode, BorderLayout.CENTER);

        GridBagLayout gbl_jpSettingsMode = new GridBagLayout();
        gbl_jpSettingsMode.columnWidths = new int[]{0, 0, 0, 0, 0, 0, 0};
        gbl_jpSettingsMode.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
        // Seven columns and five rows. Column 3, under the EPG label and controls, gets three
        // times the extra width of columns 0 and 4.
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

        jtProvidersURLs = new JTable() {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                // Column 4 is drawn grey while the column 3 checkbox is off, matching
                // isCellEditable. Column 3 must hold a non-null Boolean in every row, because the
                // unboxing here throws otherwise.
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
            Class[] columnTypes = new Class[] { String.class, String.class, String.class, Boolean.class, String.class, String.class };
            // The status column is read-only; the code fills it, not the user.
            boolean[] columnEditables = new boolean[] {true, true, true, true, true, false};
            @Override
            public Class getColumnClass(int columnIndex) {
                return columnTypes[columnIndex];
            }
            @Override
            public boolean isCellEditable(int row, int column) {
                // The EPG name in column 4 is editable only while the column 3 checkbox is set.
                if (column == 4)
                    return (Boolean)getValueAt(row, 3);
                return columnEditables[column];
            }
        });
        // Renderers, editors and listeners address columns by fixed index, so users are not
        // allowed to reorder columns.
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

        // Runs after any String cell edit in the providers table is committed. selRow indexes
        // alProviders, so rows and list entries must stay in the same order. A name that is empty,
        // or equal to another provider's name ignoring case, is rolled back to the stored name and
        // nothing is saved.
        jtProvidersURLs.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {
            @Override
            public void editingStopped(ChangeEvent arg0) {
                int selRow = jtProvidersURLs.getSelectedRow();
                if (selRow != -1) {
                    // Concatenating with "" turns a null cell into the text "null" rather than an
                    // empty string.
                    String name = jtProvidersURLs.getValueAt(selRow, 0)+"";
                    String prevName = alProviders.get(selRow).name;
                    if (name.length() == 0) {
                        JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.provNameCantBeEmpty"),
                                              messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                        jtProvidersURLs.setValueAt(prevName, selRow, 0);
                        return;
                    }
                    // alProviders still holds the names from before this edit, and the edited row
                    // itself is skipped, so re-entering the same name in a different case is
                    // accepted.
                    for (int i=0; i<alProviders.size(); i++)
                        if (i != selRow && alProviders.get(i).name.equalsIgnoreCase(name)) {
                            JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.provNameMustBeUnique"),
                                                          messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
                            jtProvidersURLs.setValueAt(prevName, selRow, 0);
                            return;
                        }
                }
                // Saving comes before loading so that the reload reads the edited values. When no
                // row is selected, the save runs without the name checks.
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

        // Toggling the checkbox column needs no name check, so the change is saved and reloaded at
        // once.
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
				// The flag is raised for as long as the add dialog blocks this handler, and
				// lowered when it returns.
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

        // Minimum and preferred widths are narrowed to 10. The maximum stays at the 20 given on
        // creation.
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

        jtEPGURLs = new JTable() {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
                Component comp = super.prepareRenderer(renderer, row, col);
                // The encoding columns 3 and 4 are drawn grey while the JTV checkbox in column 2
                // is off, matching isCellEditable below. Column 2 must hold a non-null Boolean in
                // every row.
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
                    // The file and data encoding columns can be edited only while column 2 is
                    // checked.
                    if (column == 3 || column == 4)
                        return (Boolean)getValueAt(row, 2);
                    return columnEditables[column];
                }
            });
        // Column order is fixed because the renderer and model refer to columns 2 to 5 by index.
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

        // Same rules as for provider names: shortName may not be empty or repeat another entry
        // ignoring case, a rejected edit restores the stored shortName, and rows must align with
        // alEPGURLs.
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
                // Save first, then load, so the reload and reloadAllData see the new EPG URL data.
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

    	// Toggling the JTV checkbox saves at once; no name check applies to Boolean cells.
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
            	// Raised while the add-playlist dialog blocks this handler.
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

        // Minimum and preferred widths shrink to 10; the maximum stays as created.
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

        display = new Display(this, true);
        GridBagConstraints gbc_display = new GridBagConstraints();
        gbc_display.gridheight = 2;
        gbc_display.anchor = GridBagConstraints.NORTH;
        gbc_display.insets = new Insets(0, 5, 0, 5);
        gbc_display.gridx = 0;
        gbc_display.gridy = 0;
        jpDisplayAndLogo.add(display, gbc_display);
        // Caps the display at 200 pixels wide in any row height.
        display.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));

        logo = new Logo();
        // Minimum, preferred and maximum sizes are all 151x151, so the logo box never resizes.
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
        jbProperties.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	// The dialog is created on first use and reused later. The comparison right after
            	// setVisible relies on setVisible blocking until the dialog is closed.
            	modalDialogShowing = true;
                if (propertiesDialog == null)
                    propertiesDialog = new PropertiesDialog(jfMainWin);
                propertiesDialog.setProperties(props);
                propertiesDialog.setVisible(true);
                // Settings are saved and reloaded only if the dialog returns properties that
                // differ from the current ones. props is then replaced by the dialog's object.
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
        // A component weight above the layout's row weight raises that row's share, so row 3 takes
        // nearly all extra height against the 1.0 of rows 0 and 1, and the channel columns take
        // most extra width.
        gbc_jspResultTable.weightx = 100.0;
        gbc_jspResultTable.gridwidth = 2;
        gbc_jspResultTable.weighty = 1000.0;
        gbc_jspResultTable.insets = new Insets(0, 0, 0, 5);
        gbc_jspResultTable.fill = GridBagConstraints.BOTH;
        gbc_jspResultTable.gridx = 0;
        gbc_jspResultTable.gridy = 3;
        jpSettingsMode.add(jspResultTable, gbc_jspResultTable);

        jtResultTable = new JTable();
        jtResultTable.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent arg0) {
                setResultTableTooltip(arg0);
            };
        });
        jtResultTable.addMouseListener(new MouseAdapter() {
            // The popup check runs on press, release and click, since platforms report the popup
            // trigger on different mouse events.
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
        // A large preferred viewport lets the scroll pane take all the space its grid cell offers.
        jtResultTable.setPreferredScrollableViewportSize(new Dimension(1000, 1000));
        // Several rows may be selected so that moves and unsets act on all of them.
        jtResultTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // All channel cells are read-only; changes come only through the buttons and menus.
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
        // Columns 3 to 5 are fixed at 19 pixels and column 6 at 65; only name, provider and group
        // can be resized.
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

        // One centered renderer instance is shared by columns 3 to 6.
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        jtResultTable.getColumnModel().getColumn(3).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(4).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(5).setCellRenderer(centerRenderer);
        jtResultTable.getColumnModel().getColumn(6).setCellRenderer(centerRenderer);

        jspResultTable.setViewportView(jtResultTable);

        jtResultTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent arg0) {
                // Intermediate selection events are skipped, so the EPG and logo tables are synced
                // only once the selection settles.
                if(arg0.getValueIsAdjusting())
                    return;
                int selRow = jtResultTable.getSelectedRow();
                // The matching below runs only when exactly one channel row is selected; no
                // selection or several rows fall through to clearing both side tables.
                if (selRow != -1 && jtResultTable.getSelectedRowCount() <= 1) {
                    jtEPG.clearSelection();
                    // xbmcName is preferred over name when set. The chosen name feeds only the
                    // prefix searches below.
                    String chName = alResultChannels.get(selRow).xbmcName != null ? alResultChannels.get(selRow).xbmcName : alResultChannels.get(selRow).name;
                    // The loop index is used as the jtEPG row, so alEPGChannelInfo must list
                    // channels in the same order as the rows of jtEPG. When the tvgId matches no
                    // entry, the EPG selection stays cleared.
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
                        // Each pass widens the prefix by one character and searches from the last
                        // matching row downward, so helpRow ends on the row that matched the
                        // longest prefix. For the name "News 24" and rows "News", "News Int",
                        // "News 24", the prefixes up to "News" hit row 0, "News " hits row 1, and
                        // "News 2" and the full name hit row 2. Matching is case-insensitive. A
                        // prefix with no match keeps the earlier row, and an empty name leaves
                        // helpRow at -1, so nothing scrolls.
                        for (int i=0; i<chName.length(); i++) {
                            // Rows above the previous match are never revisited on later passes.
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
                    // A tvgLogo is matched case-insensitively against the file names. Selecting
                    // the matching row fires the jtLogos listener, which loads the preview. The
                    // early return skips the clearing that follows.
                    if (alResultChannels.get(selRow).tvgLogo != null) {
                        String tvgLogo = alResultChannels.get(selRow).tvgLogo;
                        for (int i=0; i<jtLogos.getRowCount(); i++)
                            if (tvgLogo.equalsIgnoreCase(jtLogos.getValueAt(i, 0)+"")) {
                                jtLogos.getSelectionModel().setSelectionInterval(i, i);
                                jtLogos.scrollRectToVisible(new Rectangle(jtLogos.getCellRect(i, 0, true)));
                                return;
                            }
                        // The channel names a logo file that is not listed, so the preview is
                        // cleared and no row is selected.
                        logo.setLogoIcon(null);
                    }
                    else {
                        logo.setLogoIcon(null);
                        // scroll to the row matching the longest prefix of the channel name
                        int helpRow = -1;
                        // Same longest-prefix search as for the EPG table, run over logo file
                        // names and starting from the previous match each pass.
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
                    // With zero or several channels selected, no EPG or logo row stays
                    // highlighted.
                    jtEPG.clearSelection();
                    jtLogos.clearSelection();
                }
            }
        });

        // Columns are fixed because the width and renderer setup above uses fixed indexes.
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
                // The directory is props.logosDir when it is non-empty, otherwise defaultLogosDir.
                // For example, "/data/logos" and the row "news.png" give "/data/logos/news.png"
                // where File.separator is "/". With no directory at all, the preview and its info
                // are cleared.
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

        // Called only after every table and control above exists.
        settings.guiUpdate();

        // Fires every 500 ms, with the first tick immediately (initial delay 0). Swing Timer
        // actions run on the event thread.
        timer = new Timer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                timerAction();
            }
        });
        timer.setRepeats(true);
        timer.setInitialDelay(0);
        timer.start();

        // With startupInTray set, the window goes straight to the tray and is never shown here.
        if (props.startupInTray)
            iconifyToTrayWindow();
        else
            jfMainWin.setVisible(true);

        createTray();

        // Each reader is given this instance and its own port.
        TCPEventReader tcpERDownloadPlaylists = new TCPEventReader(this, 10004);
        tcpERDownloadPlaylists.start();
        TCPEventReader tcpERCycleFullscreen = new TCPEventReader(this, 10005);
        tcpERCycleFullscreen.start();

        // reloadAllData is queued on the event thread behind events already pending. The GUI mode,
        // volume and properties set below are therefore in place first.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
               reloadAllData();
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
                // Only mode 2 reacts to a resize; the OSD screen is rebuilt for the new window
                // size.
                if (guiMode == 2)
                    display.initOSDScreen();
            }
        });

        // A startup video file always switches to mode 2, whatever the saved mode was.
        if (startupVideoFilename != null)
            guiMode = 2;

        // Mode 1 is the settings layout built above, so only mode 2 needs switching.
        if (guiMode == 2)
            setGUIMode(2);

        // Startup volume and mute reach the display only after the GUI mode is set.
        display.setVolumeValues(startupVolume, startupMute);
        display.setProperties(props);

        // Focus goes to the OSD screen last, after all other setup.
        display.requestFocusOSDScreen();
    }
}

/*
 * Modal settings dialog that shows a lanbeto Properties object on a General tab and a Playback
 * tab, and writes the edited values back into it. The caller passes a Properties to setProperties,
 * which builds a new Properties from it and loads every control from the given one. Pressing OK
 * runs updateProperties, which checks the UDPXY host and port, copies each control's state into
 * that new object and then hides the dialog; Cancel hides it without writing anything.
 * getProperties then returns the new object. setProperties has to run before OK is pressed,
 * because updateProperties writes into the props field, which starts as null.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Every control is kept as a field so that setProperties and updateProperties can read and write
 * it after the constructor has laid it out.
 */
public class PropertiesDialog extends JDialog {
	private final JPanel jpGeneral = new JPanel();
	private JTextField jtfNewChannelsGroupName;
	private JCheckBox jcbStartupDownloadPlaylists;
	private JCheckBox jcbStartupInTray;
	private JCheckBox jcbStartupDownloadEPG;
	/**
	 * Working copy built in setProperties. updateProperties writes into it and getProperties hands
	 * it out. It stays null until setProperties runs.
	 */
	private Properties props = null;
	/**
	 * The period spinners hold Integer minutes. Each one's enabled state follows its matching
	 * checkbox through a change listener set up in the constructor.
	 */
	private JSpinner jsAutoDownloadPlaylistsTimer;
	private JCheckBox jcbAutoDownloadEPGTimer;
	private JSpinner jsAutoDownloadEPGTimer;
	private JCheckBox jcbAutoDownloadPlaylistsTimer;
	private JLabel lblMin;
	private JLabel lblMin_1;
	private JLabel jlXBMCPlaylist;
	private JLabel jlLogosDirectory;
	private JLabel jlEPGFile;
	private JTextField jtfXBMCPlaylistFile;
	private JTextField jtfLogosDir;
	private JTextField jtfEPGFile;
	private JButton jbSelectXBMCPlaylist;
	private JButton jbSelectLogosDir;
	private JButton jbSelectEPGFile;
	private JCheckBox jcbStartupCheckChannelsSignal;
	private JLabel lblAutoCheckChannels;
	private JCheckBox jcbAutoCheckChannelsSignalTimer;
	private JSpinner jsAutoCheckChannelsSignalTimer;
	private JLabel label;
	private JLabel lblChannelsWaitingTimeout;
	private JSpinner jsChannelsWaitingTimeout;
	private JLabel lblSec;
	private JCheckBox jcbCheckOnlyUDPChannels;
	private JLabel lblDownloadEPGOnlyOn;
	private JPanel jpDownloadEPGOnlyOn;
	/**
	 * One checkbox per weekday. setProperties ticks them by asking Properties about each Calendar
	 * day, and updateProperties joins the ticked ones into a comma list in Sunday-to-Saturday
	 * order.
	 */
	private JCheckBox jcbSun;
	private JCheckBox jcbMon;
	private JCheckBox jcbTue;
	private JCheckBox jcbWed;
	private JCheckBox jcbThu;
	private JCheckBox jcbFri;
	private JCheckBox jcbSat;
	private JLabel lblCheckingSignalTries;
	private JSpinner jsCheckingSignalTriesQnt;
	private JTabbedPane jtpProperties;
	private JPanel jpPlayback;
	private JLabel lblFullscreenDisplay;
	/**
	 * Entries are screen device ID strings that detectDisplays adds in the order getScreenDevices
	 * returns them. The selected index therefore doubles as the device index stored in
	 * Properties.fullscreenDisplay.
	 */
	private JComboBox<String> jcbFullscreenDisplay;
	private JLabel lblZoomSdMedia;
	/**
	 * Holds Float values from 1.00 to 2.00; updateProperties casts its value straight to Float.
	 */
	private JSpinner jsZoomSDMedia;
	private JPanel jpZoom;
	private JCheckBox jcbFitWidth;
	private Component horizontalStrut;
	private JLabel jlChangeRefreshRate;
	private JPanel jpRefreshRate;
	private JCheckBox jcbChangeRefreshRate;
	private JLabel jlMediaFilesDirectory;
	private JTextField jtfMediaFilesDirectory;
	private JButton jbSelectMediaFilesDirectory;
	private JLabel lblDefaultDeinterlaceMode;
	/**
	 * Item order must match Properties.DEFAULT_DEINT_MODE, because the selection is restored and
	 * stored by position in that array.
	 */
	private JComboBox<String> jcbDefaultDeintMode;
	private JLabel lblRenderPriority;
	/**
	 * Item order must match Properties.RENDER_PRIORITY, because the selection is restored and
	 * stored by position in that array.
	 */
	private JComboBox<String> jcbRenderPriority;
	private JLabel jlUDPXY;
	private JTextField jtfUDPXYAddr;
	private JPanel jpUDPXY;
	private JLabel lblPort;
	private JTextField jtfUDPXYPort;
	private Component horizontalGlue;
	private Component horizontalGlue_1;
	private JLabel jlGUILang;
	private JComboBox<String> jcbGUILang;
	private JLabel jlHideChannelsList;
	private JCheckBox jcbHideChannelsList;
	private JPanel jpHideChannelsList;
	
	public PropertiesDialog(JFrame jfMainWin) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
		// Cancel hides it.
		super(jfMainWin, true);
		setTitle(LanbeTo.getMessage("props.title"));
		
		// pack() below replaces this size with the preferred size, and setLocationRelativeTo
		// replaces the position, so these bounds only apply until then.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// updateProperties returns -1 after showing a message when the UDPXY
						// fields don't fit together. The dialog then stays open so the user can
						// correct them; only a 0 result hides it.
						int res = updateProperties();
						if (res != 0) return;
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in a field acts as OK and runs the same checks.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Hides the dialog without calling updateProperties, so the object built
						// in setProperties keeps the values it was loaded with.
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		
		// The tabs fill the center of the BorderLayout, and the OK/Cancel row stays pinned to the
		// south edge.
		jtpProperties = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(jtpProperties, BorderLayout.CENTER);
		jtpProperties.addTab(LanbeTo.getMessage("props.tab.general"), null, jpGeneral, null);
		GridBagLayout gbl_jpGeneral = new GridBagLayout();
		// Column widths and row heights stay zero, so each column and row takes its size from the
		// largest component placed in it.
		gbl_jpGeneral.columnWidths = new int[10];
		gbl_jpGeneral.rowHeights = new int[13];
		// Columns 1, 2 and 8 share any extra width. The tenth entry covers the slot after column
		// 8, the last one used.
		gbl_jpGeneral.columnWeights = new double[]{0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		// Only row 7, the weekday row, takes extra height if the panel ever becomes taller than
		// its contents need.
		gbl_jpGeneral.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jpGeneral.setLayout(gbl_jpGeneral);
		
		jlGUILang = new JLabel(LanbeTo.getMessage("props.tab.general.guiLang"));
		GridBagConstraints gbc_jlGUILang = new GridBagConstraints();
		gbc_jlGUILang.anchor = GridBagConstraints.WEST;
		gbc_jlGUILang.insets = new Insets(5, 5, 5, 5);
		gbc_jlGUILang.gridx = 0;
		gbc_jlGUILang.gridy = 0;
		jpGeneral.add(jlGUILang, gbc_jlGUILang);
		
		jcbGUILang = new JComboBox<String>();
		// The choices come straight from Properties.GUI_LANGUAGES. The selected string is what
		// updateProperties stores, so displayed entries and stored values are the same strings.
		jcbGUILang.setModel(new DefaultComboBoxModel<String>(Properties.GUI_LANGUAGES));
		GridBagConstraints gbc_jcbGUILang = new GridBagConstraints();
		// Spans columns 1 through 7, leaving column 8 free for the '...' buttons of the rows
		// below.
		gbc_jcbGUILang.gridwidth = 7;
		gbc_jcbGUILang.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbGUILang.insets = new Insets(5, 0, 5, 0);
		gbc_jcbGUILang.gridx = 1;
		gbc_jcbGUILang.gridy = 0;
		jpGeneral.add(jcbGUILang, gbc_jcbGUILang);
		
		jlLogosDirectory = new JLabel(LanbeTo.getMessage("props.tab.general.logosDir"));
		GridBagConstraints gbc_jlLogosDirectory = new GridBagConstraints();
		gbc_jlLogosDirectory.anchor = GridBagConstraints.WEST;
		gbc_jlLogosDirectory.insets = new Insets(0, 5, 5, 5);
		gbc_jlLogosDirectory.gridx = 0;
		gbc_jlLogosDirectory.gridy = 1;
		jpGeneral.add(jlLogosDirectory, gbc_jlLogosDirectory);
		
		jtfLogosDir = new JTextField();
		GridBagConstraints gbc_jtfLogosDir = new GridBagConstraints();
		gbc_jtfLogosDir.gridwidth = 7;
		gbc_jtfLogosDir.insets = new Insets(0, 0, 5, 0);
		gbc_jtfLogosDir.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfLogosDir.gridx = 1;
		gbc_jtfLogosDir.gridy = 1;
		jpGeneral.add(jtfLogosDir, gbc_jtfLogosDir);
		
		jbSelectLogosDir = new JButton("...");
		jbSelectLogosDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The chooser opens at the path currently typed in the field. Cancelling the
				// chooser leaves the field as it was.
				JFileChooser jfc = new JFileChooser(jtfLogosDir.getText());
				// Restricts the selection to directories, since this field holds a folder rather
				// than a file.
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.general.message.selectLogosDir"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
					jtfLogosDir.setText(jfc.getSelectedFile().getPath());
			}
		});
		// Fixing the minimum, preferred and maximum sizes at 20 by 20, with zero margin, keeps the
		// '...' text inside a small square button that the layout cannot stretch.
		jbSelectLogosDir.setPreferredSize(new Dimension(20, 20));
		jbSelectLogosDir.setMinimumSize(new Dimension(20, 20));
		jbSelectLogosDir.setMaximumSize(new Dimension(20, 20));
		jbSelectLogosDir.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectLogosDir = new GridBagConstraints();
		gbc_jbSelectLogosDir.anchor = GridBagConstraints.WEST;
		gbc_jbSelectLogosDir.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectLogosDir.gridx = 8;
		gbc_jbSelectLogosDir.gridy = 1;
		jpGeneral.add(jbSelectLogosDir, gbc_jbSelectLogosDir);
		
		jlXBMCPlaylist = new JLabel(LanbeTo.getMessage("props.tab.general.xbmcPlaylist"));
		GridBagConstraints gbc_jlXBMCPlaylist = new GridBagConstraints();
		gbc_jlXBMCPlaylist.anchor = GridBagConstraints.WEST;
		gbc_jlXBMCPlaylist.insets = new Insets(0, 5, 5, 5);
		gbc_jlXBMCPlaylist.gridx = 0;
		gbc_jlXBMCPlaylist.gridy = 2;
		jpGeneral.add(jlXBMCPlaylist, gbc_jlXBMCPlaylist);
		
		jtfXBMCPlaylistFile = new JTextField();
		GridBagConstraints gbc_jtfXBMCPlaylist = new GridBagConstraints();
		gbc_jtfXBMCPlaylist.gridwidth = 7;
		gbc_jtfXBMCPlaylist.insets = new Insets(0, 0, 5, 0);
		gbc_jtfXBMCPlaylist.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfXBMCPlaylist.gridx = 1;
		gbc_jtfXBMCPlaylist.gridy = 2;
		jpGeneral.add(jtfXBMCPlaylistFile, gbc_jtfXBMCPlaylist);
		
		jbSelectXBMCPlaylist = new JButton("...");
		jbSelectXBMCPlaylist.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike the logos chooser, this one keeps the default selection mode, so a file
				// is picked.
				JFileChooser jfc = new JFileChooser(jtfXBMCPlaylistFile.getText());
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.general.message.selectXBMCPlaylistFile"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
					jtfXBMCPlaylistFile.setText(jfc.getSelectedFile().getPath());
			}
		});
		jbSelectXBMCPlaylist.setPreferredSize(new Dimension(20, 20));
		jbSelectXBMCPlaylist.setMinimumSize(new Dimension(20, 20));
		jbSelectXBMCPlaylist.setMaximumSize(new Dimension(20, 20));
		jbSelectXBMCPlaylist.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectXBMCPlaylist = new GridBagConstraints();
		gbc_jbSelectXBMCPlaylist.anchor = GridBagConstraints.WEST;
		gbc_jbSelectXBMCPlaylist.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectXBMCPlaylist.gridx = 8;
		gbc_jbSelectXBMCPlaylist.gridy = 2;
		jpGeneral.add(jbSelectXBMCPlaylist, gbc_jbSelectXBMCPlaylist);
		
		jlEPGFile = new JLabel(LanbeTo.getMessage("props.tab.general.xbmcEPGFile"));
		GridBagConstraints gbc_jlEPGFile = new GridBagConstraints();
		gbc_jlEPGFile.anchor = GridBagConstraints.WEST;
		gbc_jlEPGFile.insets = new Insets(0, 5, 5, 5);
		gbc_jlEPGFile.gridx = 0;
		gbc_jlEPGFile.gridy = 3;
		jpGeneral.add(jlEPGFile, gbc_jlEPGFile);
		
		jtfEPGFile = new JTextField();
		GridBagConstraints gbc_jtfEPGFile = new GridBagConstraints();
		gbc_jtfEPGFile.gridwidth = 7;
		gbc_jtfEPGFile.insets = new Insets(0, 0, 5, 0);
		gbc_jtfEPGFile.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfEPGFile.gridx = 1;
		gbc_jtfEPGFile.gridy = 3;
		jpGeneral.add(jtfEPGFile, gbc_jtfEPGFile);
		
		jbSelectEPGFile = new JButton("...");
		jbSelectEPGFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern as the playlist chooser: it starts from the typed path and returns
				// a file.
				JFileChooser jfc = new JFileChooser(jtfEPGFile.getText());
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.general.message.selectXBMCEPGFile"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
					jtfEPGFile.setText(jfc.getSelectedFile().getPath());
			}
		});
		jbSelectEPGFile.setPreferredSize(new Dimension(20, 20));
		jbSelectEPGFile.setMinimumSize(new Dimension(20, 20));
		jbSelectEPGFile.setMaximumSize(new Dimension(20, 20));
		jbSelectEPGFile.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectEPGFile = new GridBagConstraints();
		gbc_jbSelectEPGFile.anchor = GridBagConstraints.WEST;
		gbc_jbSelectEPGFile.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectEPGFile.gridx = 8;
		gbc_jbSelectEPGFile.gridy = 3;
		jpGeneral.add(jbSelectEPGFile, gbc_jbSelectEPGFile);
		
		jlUDPXY = new JLabel(LanbeTo.getMessage("props.tab.general.udpxyAddress"));
		GridBagConstraints gbc_jlUDPXY = new GridBagConstraints();
		gbc_jlUDPXY.anchor = GridBagConstraints.WEST;
		gbc_jlUDPXY.insets = new Insets(0, 5, 5, 0);
		gbc_jlUDPXY.gridx = 0;
		gbc_jlUDPXY.gridy = 4;
		jpGeneral.add(jlUDPXY, gbc_jlUDPXY);
		
		jpUDPXY = new JPanel();
		GridBagConstraints gbc_jpUDPXY = new GridBagConstraints();
		gbc_jpUDPXY.gridwidth = 7;
		gbc_jpUDPXY.fill = GridBagConstraints.HORIZONTAL;
		gbc_jpUDPXY.insets = new Insets(0, 0, 5, 0);
		gbc_jpUDPXY.gridx = 1;
		gbc_jpUDPXY.gridy = 4;
		jpGeneral.add(jpUDPXY, gbc_jpUDPXY);
		// Address and port sit side by side in a horizontal BoxLayout inside one grid cell. That
		// cell spans the same seven columns as the path fields above.
		jpUDPXY.setLayout(new BoxLayout(jpUDPXY, BoxLayout.X_AXIS));
		
		jtfUDPXYAddr = new JTextField();
		// 35 and 5 columns set the preferred widths. The address gets most of the row, and the
		// port field is sized for up to five digits, matching the 65535 upper bound checked in
		// updateProperties.
		jtfUDPXYAddr.setColumns(35);
		jpUDPXY.add(jtfUDPXYAddr);
		
		horizontalGlue = Box.createHorizontalGlue();
		// Glue normally has zero preferred width. Giving it 10 here, and 5 below, sets the
		// preferred gap between the address field, the port label and the port field.
		horizontalGlue.setPreferredSize(new Dimension(10, 0));
		jpUDPXY.add(horizontalGlue);
		
		lblPort = new JLabel(LanbeTo.getMessage("props.tab.general.udpxyPort"));
		jpUDPXY.add(lblPort);
		
		horizontalGlue_1 = Box.createHorizontalGlue();
		horizontalGlue_1.setPreferredSize(new Dimension(5, 0));
		jpUDPXY.add(horizontalGlue_1);
		
		jtfUDPXYPort = new JTextField();
		jtfUDPXYPort.setHorizontalAlignment(SwingConstants.CENTER);
		jtfUDPXYPort.setColumns(5);
		jpUDPXY.add(jtfUDPXYPort);
		
		jcbStartupDownloadPlaylists = new JCheckBox(LanbeTo.getMessage("props.tab.general.downloadPlaylistsOnStartup"));
		GridBagConstraints gbc_jcbStartupDownloadPlaylists = new GridBagConstraints();
		// Each startup checkbox spans columns 0 and 1, so the timer controls can start at column 3
		// on the same row.
		gbc_jcbStartupDownloadPlaylists.gridwidth = 2;
		gbc_jcbStartupDownloadPlaylists.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupDownloadPlaylists.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupDownloadPlaylists.gridx = 0;
		gbc_jcbStartupDownloadPlaylists.gridy = 5;
		jpGeneral.add(jcbStartupDownloadPlaylists, gbc_jcbStartupDownloadPlaylists);
		
		JLabel lblAutoDownloadPlaylists = new JLabel(LanbeTo.getMessage("props.tab.general.autoDownloadPlaylistsTimer"));
		GridBagConstraints gbc_lblAutoDownloadPlaylists = new GridBagConstraints();
		gbc_lblAutoDownloadPlaylists.anchor = GridBagConstraints.WEST;
		// The left inset of 20 indents this second group of controls away from the checkboxes on
		// the left.
		gbc_lblAutoDownloadPlaylists.insets = new Insets(0, 20, 5, 5);
		gbc_lblAutoDownloadPlaylists.gridx = 3;
		gbc_lblAutoDownloadPlaylists.gridy = 5;
		jpGeneral.add(lblAutoDownloadPlaylists, gbc_lblAutoDownloadPlaylists);
		
		jcbAutoDownloadPlaylistsTimer = new JCheckBox("");
		jcbAutoDownloadPlaylistsTimer.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The spinner is enabled exactly when the box is ticked. Both start out unticked
				// and disabled, and setSelected in setProperties fires this listener whenever the
				// state changes, so the two stay in step.
				if (jcbAutoDownloadPlaylistsTimer.isSelected())
					jsAutoDownloadPlaylistsTimer.setEnabled(true);
				else
					jsAutoDownloadPlaylistsTimer.setEnabled(false);
				
			}
		});
		GridBagConstraints gbc_jcbAutoDownloadPlaylistsTimer = new GridBagConstraints();
		gbc_jcbAutoDownloadPlaylistsTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jcbAutoDownloadPlaylistsTimer.gridx = 4;
		gbc_jcbAutoDownloadPlaylistsTimer.gridy = 5;
		jpGeneral.add(jcbAutoDownloadPlaylistsTimer, gbc_jcbAutoDownloadPlaylistsTimer);
		
		jsAutoDownloadPlaylistsTimer = new JSpinner();
		// Starts disabled to match the unticked checkbox; the listener only reacts to later
		// changes.
		jsAutoDownloadPlaylistsTimer.setEnabled(false);
		// Minutes from 1 to 1440, which is one day, with 60 as the default.
		jsAutoDownloadPlaylistsTimer.setModel(new SpinnerNumberModel(60, 1, 1440, 1));
		GridBagConstraints gbc_jsAutoDownloadPlaylistsTimer = new GridBagConstraints();
		gbc_jsAutoDownloadPlaylistsTimer.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsAutoDownloadPlaylistsTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jsAutoDownloadPlaylistsTimer.gridx = 5;
		gbc_jsAutoDownloadPlaylistsTimer.gridy = 5;
		jpGeneral.add(jsAutoDownloadPlaylistsTimer, gbc_jsAutoDownloadPlaylistsTimer);
		
		lblMin = new JLabel(LanbeTo.getMessage("props.tab.general.min"));
		GridBagConstraints gbc_lblMin = new GridBagConstraints();
		gbc_lblMin.anchor = GridBagConstraints.WEST;
		gbc_lblMin.insets = new Insets(0, 0, 5, 5);
		gbc_lblMin.gridx = 6;
		gbc_lblMin.gridy = 5;
		jpGeneral.add(lblMin, gbc_lblMin);
		
		jcbStartupDownloadEPG = new JCheckBox(LanbeTo.getMessage("props.tab.general.downloadEPGOnStartup"));
		GridBagConstraints gbc_jcbStartupDownloadEPG = new GridBagConstraints();
		gbc_jcbStartupDownloadEPG.gridwidth = 2;
		gbc_jcbStartupDownloadEPG.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupDownloadEPG.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupDownloadEPG.gridx = 0;
		gbc_jcbStartupDownloadEPG.gridy = 6;
		jpGeneral.add(jcbStartupDownloadEPG, gbc_jcbStartupDownloadEPG);
		
		JLabel lblAutoDownloadEpg = new JLabel(LanbeTo.getMessage("props.tab.general.autoDownloadEPGTimer"));
		GridBagConstraints gbc_lblAutoDownloadEpg = new GridBagConstraints();
		gbc_lblAutoDownloadEpg.anchor = GridBagConstraints.WEST;
		gbc_lblAutoDownloadEpg.insets = new Insets(0, 20, 5, 5);
		gbc_lblAutoDownloadEpg.gridx = 3;
		gbc_lblAutoDownloadEpg.gridy = 6;
		jpGeneral.add(lblAutoDownloadEpg, gbc_lblAutoDownloadEpg);
		
		jcbAutoDownloadEPGTimer = new JCheckBox("");
		jcbAutoDownloadEPGTimer.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (jcbAutoDownloadEPGTimer.isSelected())
					jsAutoDownloadEPGTimer.setEnabled(true);
				else
					jsAutoDownloadEPGTimer.setEnabled(false);
				
			}
		});
		GridBagConstraints gbc_jcbAutoDownloadEPGTimer = new GridBagConstraints();
		gbc_jcbAutoDownloadEPGTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jcbAutoDownloadEPGTimer.gridx = 4;
		gbc_jcbAutoDownloadEPGTimer.gridy = 6;
		jpGeneral.add(jcbAutoDownloadEPGTimer, gbc_jcbAutoDownloadEPGTimer);
		
		jsAutoDownloadEPGTimer = new JSpinner();
		// EPG period ranges from 60 to 1440 minutes and defaults to the full 1440.
		jsAutoDownloadEPGTimer.setModel(new SpinnerNumberModel(1440, 60, 1440, 1));
		jsAutoDownloadEPGTimer.setEnabled(false);
		GridBagConstraints gbc_jsAutoDownloadEPGTimer = new GridBagConstraints();
		gbc_jsAutoDownloadEPGTimer.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsAutoDownloadEPGTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jsAutoDownloadEPGTimer.gridx = 5;
		gbc_jsAutoDownloadEPGTimer.gridy = 6;
		jpGeneral.add(jsAutoDownloadEPGTimer, gbc_jsAutoDownloadEPGTimer);
		
		lblMin_1 = new JLabel(LanbeTo.getMessage("props.tab.general.min"));
		GridBagConstraints gbc_lblMin_1 = new GridBagConstraints();
		gbc_lblMin_1.anchor = GridBagConstraints.WEST;
		gbc_lblMin_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblMin_1.gridx = 6;
		gbc_lblMin_1.gridy = 6;
		jpGeneral.add(lblMin_1, gbc_lblMin_1);
		
		lblDownloadEPGOnlyOn = new JLabel(LanbeTo.getMessage("props.tab.general.downloadEPGOnlyOn"));
		GridBagConstraints gbc_lblDownloadEPGOnlyOn = new GridBagConstraints();
		gbc_lblDownloadEPGOnlyOn.anchor = GridBagConstraints.WEST;
		gbc_lblDownloadEPGOnlyOn.gridwidth = 2;
		gbc_lblDownloadEPGOnlyOn.insets = new Insets(0, 5, 5, 5);
		gbc_lblDownloadEPGOnlyOn.gridx = 0;
		gbc_lblDownloadEPGOnlyOn.gridy = 7;
		jpGeneral.add(lblDownloadEPGOnlyOn, gbc_lblDownloadEPGOnlyOn);
		
		jpDownloadEPGOnlyOn = new JPanel();
		GridBagConstraints gbc_jpDownloadEPGOnlyOn = new GridBagConstraints();
		// Spans columns 3 through 7 so the seven weekday boxes line up under the timer controls of
		// rows 5 and 6.
		gbc_jpDownloadEPGOnlyOn.gridwidth = 5;
		gbc_jpDownloadEPGOnlyOn.insets = new Insets(0, 20, 5, 0);
		gbc_jpDownloadEPGOnlyOn.fill = GridBagConstraints.HORIZONTAL;
		gbc_jpDownloadEPGOnlyOn.gridx = 3;
		gbc_jpDownloadEPGOnlyOn.gridy = 7;
		jpGeneral.add(jpDownloadEPGOnlyOn, gbc_jpDownloadEPGOnlyOn);
		jpDownloadEPGOnlyOn.setLayout(new BoxLayout(jpDownloadEPGOnlyOn, BoxLayout.X_AXIS));
		
		// Boxes are added Sunday to Saturday, the same order in which updateProperties builds its
		// day string.
		jcbSun = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.sun"));
		jpDownloadEPGOnlyOn.add(jcbSun);
		
		jcbMon = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.mon"));
		jpDownloadEPGOnlyOn.add(jcbMon);
		
		jcbTue = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.tue"));
		jpDownloadEPGOnlyOn.add(jcbTue);
		
		jcbWed = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.wed"));
		jpDownloadEPGOnlyOn.add(jcbWed);
		
		jcbThu = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.thu"));
		jpDownloadEPGOnlyOn.add(jcbThu);
		
		jcbFri = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.fri"));
		jpDownloadEPGOnlyOn.add(jcbFri);
		
		jcbSat = new JCheckBox(LanbeTo.getMessage("props.tab.general.dow.sat"));
		jpDownloadEPGOnlyOn.add(jcbSat);
		
		jcbStartupCheckChannelsSignal = new JCheckBox(LanbeTo.getMessage("props.tab.general.checkChannelsSignalOnStartup"));
		GridBagConstraints gbc_jcbStartupCheckChannelsSignal = new GridBagConstraints();
		gbc_jcbStartupCheckChannelsSignal.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupCheckChannelsSignal.gridwidth = 2;
		gbc_jcbStartupCheckChannelsSignal.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupCheckChannelsSignal.gridx = 0;
		gbc_jcbStartupCheckChannelsSignal.gridy = 8;
		jpGeneral.add(jcbStartupCheckChannelsSignal, gbc_jcbStartupCheckChannelsSignal);
		
		lblAutoCheckChannels = new JLabel(LanbeTo.getMessage("props.tab.general.autoCheckChannelsSignalTimer"));
		GridBagConstraints gbc_lblAutoCheckChannels = new GridBagConstraints();
		gbc_lblAutoCheckChannels.anchor = GridBagConstraints.WEST;
		gbc_lblAutoCheckChannels.insets = new Insets(0, 20, 5, 5);
		gbc_lblAutoCheckChannels.gridx = 3;
		gbc_lblAutoCheckChannels.gridy = 8;
		jpGeneral.add(lblAutoCheckChannels, gbc_lblAutoCheckChannels);
		
		jcbAutoCheckChannelsSignalTimer = new JCheckBox();
		jcbAutoCheckChannelsSignalTimer.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				if (jcbAutoCheckChannelsSignalTimer.isSelected())
					jsAutoCheckChannelsSignalTimer.setEnabled(true);
				else
					jsAutoCheckChannelsSignalTimer.setEnabled(false);
			}
		});
		GridBagConstraints gbc_jcbAutoCheckChannelsSignalTimer = new GridBagConstraints();
		gbc_jcbAutoCheckChannelsSignalTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jcbAutoCheckChannelsSignalTimer.gridx = 4;
		gbc_jcbAutoCheckChannelsSignalTimer.gridy = 8;
		jpGeneral.add(jcbAutoCheckChannelsSignalTimer, gbc_jcbAutoCheckChannelsSignalTimer);
		
		jsAutoCheckChannelsSignalTimer = new JSpinner();
		// Signal check period runs from 10 to 1440 minutes, with 60 as the default.
		jsAutoCheckChannelsSignalTimer.setModel(new SpinnerNumberModel(60, 10, 1440, 1));
		jsAutoCheckChannelsSignalTimer.setEnabled(false);
		GridBagConstraints gbc_jsAutoCheckChannelsSignalTimer = new GridBagConstraints();
		gbc_jsAutoCheckChannelsSignalTimer.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsAutoCheckChannelsSignalTimer.insets = new Insets(0, 0, 5, 5);
		gbc_jsAutoCheckChannelsSignalTimer.gridx = 5;
		gbc_jsAutoCheckChannelsSignalTimer.gridy = 8;
		jpGeneral.add(jsAutoCheckChannelsSignalTimer, gbc_jsAutoCheckChannelsSignalTimer);
		
		label = new JLabel(LanbeTo.getMessage("props.tab.general.min"));
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.insets = new Insets(0, 0, 5, 5);
		gbc_label.gridx = 6;
		gbc_label.gridy = 8;
		jpGeneral.add(label, gbc_label);
		
		jcbCheckOnlyUDPChannels = new JCheckBox(LanbeTo.getMessage("props.tab.general.checkSignalOnlyForUDPChannels"));
		GridBagConstraints gbc_jcbCheckOnlyUDPChannels = new GridBagConstraints();
		gbc_jcbCheckOnlyUDPChannels.gridwidth = 2;
		gbc_jcbCheckOnlyUDPChannels.anchor = GridBagConstraints.WEST;
		gbc_jcbCheckOnlyUDPChannels.insets = new Insets(0, 0, 5, 5);
		gbc_jcbCheckOnlyUDPChannels.gridx = 0;
		gbc_jcbCheckOnlyUDPChannels.gridy = 9;
		jpGeneral.add(jcbCheckOnlyUDPChannels, gbc_jcbCheckOnlyUDPChannels);
		
		lblChannelsWaitingTimeout = new JLabel(LanbeTo.getMessage("props.tab.general.channelsWaitingTimeout"));
		GridBagConstraints gbc_lblChannelsWaitingTimeout = new GridBagConstraints();
		gbc_lblChannelsWaitingTimeout.anchor = GridBagConstraints.WEST;
		gbc_lblChannelsWaitingTimeout.insets = new Insets(0, 20, 5, 5);
		gbc_lblChannelsWaitingTimeout.gridx = 3;
		gbc_lblChannelsWaitingTimeout.gridy = 9;
		jpGeneral.add(lblChannelsWaitingTimeout, gbc_lblChannelsWaitingTimeout);
		
		jsChannelsWaitingTimeout = new JSpinner();
		// Timeout runs from 1 to 20, shown with the seconds label beside it, with 5 as the
		// default.
		jsChannelsWaitingTimeout.setModel(new SpinnerNumberModel(5, 1, 20, 1));
		GridBagConstraints gbc_jsChannelsWaitingTimeout = new GridBagConstraints();
		gbc_jsChannelsWaitingTimeout.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsChannelsWaitingTimeout.insets = new Insets(0, 0, 5, 5);
		gbc_jsChannelsWaitingTimeout.gridx = 5;
		gbc_jsChannelsWaitingTimeout.gridy = 9;
		jpGeneral.add(jsChannelsWaitingTimeout, gbc_jsChannelsWaitingTimeout);
		
		lblSec = new JLabel(LanbeTo.getMessage("props.tab.general.sec"));
		GridBagConstraints gbc_lblSec = new GridBagConstraints();
		gbc_lblSec.insets = new Insets(0, 0, 5, 5);
		gbc_lblSec.gridx = 6;
		gbc_lblSec.gridy = 9;
		jpGeneral.add(lblSec, gbc_lblSec);
		
		lblCheckingSignalTries = new JLabel(LanbeTo.getMessage("props.tab.general.checkingSignalTries"));
		GridBagConstraints gbc_lblCheckingSignalTries = new GridBagConstraints();
		gbc_lblCheckingSignalTries.anchor = GridBagConstraints.WEST;
		gbc_lblCheckingSignalTries.insets = new Insets(0, 20, 5, 5);
		gbc_lblCheckingSignalTries.gridx = 3;
		gbc_lblCheckingSignalTries.gridy = 10;
		jpGeneral.add(lblCheckingSignalTries, gbc_lblCheckingSignalTries);
		
		jsCheckingSignalTriesQnt = new JSpinner();
		// Tries range from 1 to 5 and default to 1. No checkbox controls this spinner, so it is
		// always editable.
		jsCheckingSignalTriesQnt.setModel(new SpinnerNumberModel(1, 1, 5, 1));
		GridBagConstraints gbc_jsCheckingSignalTriesQnt = new GridBagConstraints();
		gbc_jsCheckingSignalTriesQnt.fill = GridBagConstraints.HORIZONTAL;
		gbc_jsCheckingSignalTriesQnt.insets = new Insets(0, 0, 5, 5);
		gbc_jsCheckingSignalTriesQnt.gridx = 5;
		gbc_jsCheckingSignalTriesQnt.gridy = 10;
		jpGeneral.add(jsCheckingSignalTriesQnt, gbc_jsCheckingSignalTriesQnt);
		
		jcbStartupInTray = new JCheckBox(LanbeTo.getMessage("props.tab.general.startupInTray"));
		GridBagConstraints gbc_jcbStartupInTray = new GridBagConstraints();
		gbc_jcbStartupInTray.gridwidth = 2;
		gbc_jcbStartupInTray.insets = new Insets(0, 0, 5, 5);
		gbc_jcbStartupInTray.anchor = GridBagConstraints.WEST;
		gbc_jcbStartupInTray.gridx = 0;
		gbc_jcbStartupInTray.gridy = 11;
		jpGeneral.add(jcbStartupInTray, gbc_jcbStartupInTray);
		
		JLabel lblNewChannelsGroup = new JLabel(LanbeTo.getMessage("props.tab.general.newChannelsGroupName"));
		GridBagConstraints gbc_lblNewChannelsGroup = new GridBagConstraints();
		gbc_lblNewChannelsGroup.insets = new Insets(0, 20, 5, 5);
		gbc_lblNewChannelsGroup.anchor = GridBagConstraints.WEST;
		gbc_lblNewChannelsGroup.gridx = 3;
		gbc_lblNewChannelsGroup.gridy = 11;
		jpGeneral.add(lblNewChannelsGroup, gbc_lblNewChannelsGroup);
		
		jtfNewChannelsGroupName = new JTextField();
		GridBagConstraints gbc_jtfNewChannelsGroupName = new GridBagConstraints();
		gbc_jtfNewChannelsGroupName.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfNewChannelsGroupName.insets = new Insets(0, 0, 5, 0);
		// Starts at column 4 rather than 5 and spans to column 8, giving the group name more width
		// than the spinners in the rows above.
		gbc_jtfNewChannelsGroupName.gridwidth = 5;
		gbc_jtfNewChannelsGroupName.gridx = 4;
		gbc_jtfNewChannelsGroupName.gridy = 11;
		jpGeneral.add(jtfNewChannelsGroupName, gbc_jtfNewChannelsGroupName);
		
		jpPlayback = new JPanel();
		jtpProperties.addTab(LanbeTo.getMessage("props.tab.playback"), null, jpPlayback, null);
		GridBagLayout gbl_jpPlayback = new GridBagLayout();
		// Three columns: labels, a middle column that takes all extra width (weight 1.0) for the
		// fields, and column 2 for the '...' button.
		gbl_jpPlayback.columnWidths = new int[4];
		gbl_jpPlayback.rowHeights = new int[8];
		gbl_jpPlayback.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_jpPlayback.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		jpPlayback.setLayout(gbl_jpPlayback);
		
		jlMediaFilesDirectory = new JLabel(LanbeTo.getMessage("props.tab.playback.defaultMediaFilesDir"));
		GridBagConstraints gbc_jlMediaFilesDirectory = new GridBagConstraints();
		gbc_jlMediaFilesDirectory.anchor = GridBagConstraints.WEST;
		gbc_jlMediaFilesDirectory.insets = new Insets(5, 5, 5, 5);
		gbc_jlMediaFilesDirectory.gridx = 0;
		gbc_jlMediaFilesDirectory.gridy = 0;
		jpPlayback.add(jlMediaFilesDirectory, gbc_jlMediaFilesDirectory);
		
		jtfMediaFilesDirectory = new JTextField();
		GridBagConstraints gbc_jtfMediaFilesDirectory = new GridBagConstraints();
		gbc_jtfMediaFilesDirectory.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfMediaFilesDirectory.insets = new Insets(5, 0, 5, 0);
		gbc_jtfMediaFilesDirectory.gridx = 1;
		gbc_jtfMediaFilesDirectory.gridy = 0;
		jpPlayback.add(jtfMediaFilesDirectory, gbc_jtfMediaFilesDirectory);
		jtfMediaFilesDirectory.setColumns(10);
		
		jbSelectMediaFilesDirectory = new JButton("...");
		jbSelectMediaFilesDirectory.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser jfc = new JFileChooser(jtfMediaFilesDirectory.getText());
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				jfc.setDialogTitle(LanbeTo.getMessage("props.tab.playback.message.selectMediaFilesDir"));
				int returnVal = jfc.showOpenDialog(PropertiesDialog.this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
					jtfMediaFilesDirectory.setText(jfc.getSelectedFile().getPath());
			}
		});
		jbSelectMediaFilesDirectory.setPreferredSize(new Dimension(20, 20));
		jbSelectMediaFilesDirectory.setMinimumSize(new Dimension(20, 20));
		jbSelectMediaFilesDirectory.setMaximumSize(new Dimension(20, 20));
		jbSelectMediaFilesDirectory.setMargin(new Insets(0, 0, 0, 0));
		GridBagConstraints gbc_jbSelectMediaFilesDirectory = new GridBagConstraints();
		gbc_jbSelectMediaFilesDirectory.insets = new Insets(5, 0, 5, 0);
		gbc_jbSelectMediaFilesDirectory.gridx = 2;
		gbc_jbSelectMediaFilesDirectory.gridy = 0;
		jpPlayback.add(jbSelectMediaFilesDirectory, gbc_jbSelectMediaFilesDirectory);
		
		lblRenderPriority = new JLabel(LanbeTo.getMessage("props.tab.playback.renderPriority"));
		GridBagConstraints gbc_lblRenderPriority = new GridBagConstraints();
		gbc_lblRenderPriority.anchor = GridBagConstraints.WEST;
		gbc_lblRenderPriority.insets = new Insets(0, 5, 5, 5);
		gbc_lblRenderPriority.gridx = 0;
		gbc_lblRenderPriority.gridy = 1;
		jpPlayback.add(lblRenderPriority, gbc_lblRenderPriority);
		
		jcbRenderPriority = new JComboBox<String>();
		// Only localized labels are shown. setProperties and updateProperties translate between
		// these positions and the values in Properties.RENDER_PRIORITY.
		jcbRenderPriority.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.playback.renderPriority.quality"), LanbeTo.getMessage("props.tab.playback.renderPriority.speed")}));
		GridBagConstraints gbc_jcbRenderPriority = new GridBagConstraints();
		gbc_jcbRenderPriority.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbRenderPriority.insets = new Insets(0, 0, 5, 0);
		gbc_jcbRenderPriority.gridx = 1;
		gbc_jcbRenderPriority.gridy = 1;
		jpPlayback.add(jcbRenderPriority, gbc_jcbRenderPriority);
		
		lblFullscreenDisplay = new JLabel(LanbeTo.getMessage("props.tab.playback.fullscreenDisplay"));
		GridBagConstraints gbc_lblFullscreenDisplay = new GridBagConstraints();
		gbc_lblFullscreenDisplay.insets = new Insets(0, 5, 5, 5);
		gbc_lblFullscreenDisplay.anchor = GridBagConstraints.WEST;
		gbc_lblFullscreenDisplay.gridx = 0;
		gbc_lblFullscreenDisplay.gridy = 2;
		jpPlayback.add(lblFullscreenDisplay, gbc_lblFullscreenDisplay);
		
		// Left empty here; detectDisplays fills it at the end of the constructor.
		jcbFullscreenDisplay = new JComboBox<String>();
		GridBagConstraints gbc_jcbFullscreenDisplay = new GridBagConstraints();
		gbc_jcbFullscreenDisplay.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbFullscreenDisplay.insets = new Insets(0, 0, 5, 0);
		gbc_jcbFullscreenDisplay.gridx = 1;
		gbc_jcbFullscreenDisplay.gridy = 2;
		jpPlayback.add(jcbFullscreenDisplay, gbc_jcbFullscreenDisplay);
		
		jpRefreshRate = new JPanel();
		GridBagConstraints gbc_jpRefreshRate = new GridBagConstraints();
		gbc_jpRefreshRate.anchor = GridBagConstraints.WEST;
		gbc_jpRefreshRate.insets = new Insets(0, 5, 5, 5);
		// The label and checkbox share one BoxLayout panel spanning all three columns, so the box
		// sits right after the label text instead of in column 1.
		gbc_jpRefreshRate.gridwidth = 3;
		gbc_jpRefreshRate.gridx = 0;
		gbc_jpRefreshRate.gridy = 3;
		jpPlayback.add(jpRefreshRate, gbc_jpRefreshRate);
		jpRefreshRate.setLayout(new BoxLayout(jpRefreshRate, BoxLayout.X_AXIS));
		
		jlChangeRefreshRate = new JLabel(LanbeTo.getMessage("props.tab.playback.changeRefreshRate"));
		jpRefreshRate.add(jlChangeRefreshRate);
		
		jcbChangeRefreshRate = new JCheckBox("");
		jpRefreshRate.add(jcbChangeRefreshRate);
		
		lblDefaultDeinterlaceMode = new JLabel(LanbeTo.getMessage("props.tab.playback.defaultDeintMode"));
		GridBagConstraints gbc_lblDefaultDeinterlaceMode = new GridBagConstraints();
		gbc_lblDefaultDeinterlaceMode.anchor = GridBagConstraints.WEST;
		gbc_lblDefaultDeinterlaceMode.insets = new Insets(0, 5, 5, 5);
		gbc_lblDefaultDeinterlaceMode.gridx = 0;
		gbc_lblDefaultDeinterlaceMode.gridy = 4;
		jpPlayback.add(lblDefaultDeinterlaceMode, gbc_lblDefaultDeinterlaceMode);
		
		jcbDefaultDeintMode = new JComboBox<String>();
		// Five localized labels whose positions map one-to-one onto the
		// Properties.DEFAULT_DEINT_MODE entries.
		jcbDefaultDeintMode.setModel(new DefaultComboBoxModel<String>(new String[] {LanbeTo.getMessage("props.tab.playback.defaultDeintMode.default"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.onForIPTV"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.on"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.smooth"), LanbeTo.getMessage("props.tab.playback.defaultDeintMode.off")}));
		GridBagConstraints gbc_jcbDefaultDeintMode = new GridBagConstraints();
		gbc_jcbDefaultDeintMode.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbDefaultDeintMode.insets = new Insets(0, 0, 5, 0);
		gbc_jcbDefaultDeintMode.gridx = 1;
		gbc_jcbDefaultDeintMode.gridy = 4;
		jpPlayback.add(jcbDefaultDeintMode, gbc_jcbDefaultDeintMode);
		
		lblZoomSdMedia = new JLabel(LanbeTo.getMessage("props.tab.playback.zoomSDMedia"));
		GridBagConstraints gbc_lblZoomSdMedia = new GridBagConstraints();
		gbc_lblZoomSdMedia.anchor = GridBagConstraints.WEST;
		gbc_lblZoomSdMedia.insets = new Insets(0, 5, 5, 5);
		gbc_lblZoomSdMedia.gridx = 0;
		gbc_lblZoomSdMedia.gridy = 5;
		jpPlayback.add(lblZoomSdMedia, gbc_lblZoomSdMedia);
		
		jpZoom = new JPanel();
		GridBagConstraints gbc_jpZoom = new GridBagConstraints();
		gbc_jpZoom.gridwidth = 2;
		gbc_jpZoom.insets = new Insets(0, 0, 5, 0);
		gbc_jpZoom.fill = GridBagConstraints.BOTH;
		gbc_jpZoom.gridx = 1;
		gbc_jpZoom.gridy = 5;
		jpPlayback.add(jpZoom, gbc_jpZoom);
		jpZoom.setLayout(new BoxLayout(jpZoom, BoxLayout.X_AXIS));
		
		jcbFitWidth = new JCheckBox(LanbeTo.getMessage("props.tab.playback.fitWidth"));
		jcbFitWidth.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// This works the opposite way to the timer listeners: ticking fit width disables
				// the zoom spinner, and unticking enables it. The listener reads the jsZoomSDMedia
				// field only when an event fires, so attaching it before the spinner exists is
				// fine.
				if (jcbFitWidth.isSelected())
					jsZoomSDMedia.setEnabled(false);
				else
					jsZoomSDMedia.setEnabled(true);
			}
		});
		
		jsZoomSDMedia = new JSpinner();
		jpZoom.add(jsZoomSDMedia);
		jsZoomSDMedia.setPreferredSize(new Dimension(60, 20));
		jsZoomSDMedia.setMinimumSize(new Dimension(60, 20));
		jsZoomSDMedia.setMaximumSize(new Dimension(60, 20));
		// Float model from 1 to 2 in steps of 0.01, defaulting to 1. The '0.00' editor pattern
		// always shows two decimals, for example 1.25.
		jsZoomSDMedia.setModel(new SpinnerNumberModel(new Float(1), new Float(1), new Float(2), new Float(0.01)));
		jsZoomSDMedia.setEditor(new JSpinner.NumberEditor(jsZoomSDMedia, "0.00"));
		// A strut created 20 wide is pinned to 5 by its minimum, preferred and maximum sizes,
		// leaving a fixed 5-pixel gap between the spinner and the checkbox.
		horizontalStrut = Box.createHorizontalStrut(20);
		horizontalStrut.setMinimumSize(new Dimension(5, 0));
		horizontalStrut.setMaximumSize(new Dimension(5, 32767));
		horizontalStrut.setPreferredSize(new Dimension(5, 0));
		jpZoom.add(horizontalStrut);
		jpZoom.add(jcbFitWidth);
		
		jpHideChannelsList = new JPanel();
		GridBagConstraints gbc_jpHideChannelsList = new GridBagConstraints();
		gbc_jpHideChannelsList.anchor = GridBagConstraints.WEST;
		gbc_jpHideChannelsList.insets = new Insets(0, 5, 5, 5);
		gbc_jpHideChannelsList.gridwidth = 3;
		gbc_jpHideChannelsList.gridx = 0;
		gbc_jpHideChannelsList.gridy = 6;
		jpPlayback.add(jpHideChannelsList, gbc_jpHideChannelsList);
		jpHideChannelsList.setLayout(new BoxLayout(jpHideChannelsList, BoxLayout.X_AXIS));
		
		jlHideChannelsList = new JLabel(LanbeTo.getMessage("props.tab.playback.hideChannelsList"));
		jpHideChannelsList.add(jlHideChannelsList);
		
		jcbHideChannelsList = new JCheckBox("");
		jpHideChannelsList.add(jcbHideChannelsList);
		// Sizes the dialog to its contents, then makes it non-resizable and centers it over the
		// main window.
		pack();
		setResizable(false);
		setLocationRelativeTo(jfMainWin);
		
		// Runs once the layout is finished. The screen combo box was added empty and now gets one
		// entry per screen.
		detectDisplays();
	}
	
	/**
	 * Adds one combo entry per screen device, using each device's ID string, in the order the
	 * local graphics environment lists them. It is only called from the constructor, so each
	 * device appears once. The resulting index is what setProperties selects and updateProperties
	 * stores.
	 */
	private void detectDisplays() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gds = ge.getScreenDevices();
		for (int i = 0; i < gds.length; i++) jcbFullscreenDisplay.addItem(gds[i].getIDstring());
	}
	
	/**
	 * Loads every control from the given object, which must not be null because its fields are
	 * read directly. A new Properties built from it is kept in props for updateProperties to fill.
	 * This class only writes to that new object, never to the argument.
	 */
	public void setProperties(Properties props) {
		this.props = new Properties(props);
		// A null language selects the first entry. A language not found in GUI_LANGUAGES leaves
		// the current selection in place, because a non-editable JComboBox ignores items that
		// aren't in its list.
		if (props.guiLanguage == null) jcbGUILang.setSelectedIndex(0);
		else jcbGUILang.setSelectedItem(props.guiLanguage);
		jtfXBMCPlaylistFile.setText(props.xbmcPlaylistFile);
		jtfLogosDir.setText(props.logosDir);
		jtfEPGFile.setText(props.epgFile);
		// UDPXY is kept as one 'host:port' string, and without a colon both fields are cleared.
		// For 'host:4022' the tokenizer gives 'host' to the address and '4022' to the port; any
		// further colon-separated tokens are ignored.
		if (props.udpxyServer != null && props.udpxyServer.indexOf(':') != -1) {
			StringTokenizer st = new StringTokenizer(props.udpxyServer, ":");
			if (st.hasMoreTokens()) jtfUDPXYAddr.setText(st.nextToken());
			if (st.hasMoreTokens()) jtfUDPXYPort.setText(st.nextToken());
			
			// -1 stands for a port that fails to parse, so the range check below rejects it.
			int port = -1;
			try {
				port = Integer.parseInt(jtfUDPXYPort.getText());
			} catch (NumberFormatException e) {}
			
			// If the address is empty or the port is outside 1..65535, both fields are cleared
			// rather than showing a half-valid pair. This matches the rule updateProperties
			// enforces on OK.
			if (jtfUDPXYAddr.getText().length() == 0 || port < 1 || port > 65535) {
				jtfUDPXYAddr.setText(null);
				jtfUDPXYPort.setText(null);
			}
		} else {
			jtfUDPXYAddr.setText(null);
			jtfUDPXYPort.setText(null);
		}
		jcbStartupDownloadPlaylists.setSelected(props.startupDownloadPlaylists);
		jcbStartupDownloadEPG.setSelected(props.startupDownloadEPG);
		jcbStartupCheckChannelsSignal.setSelected(props.startupCheckChannelsSignal);
		jcbStartupInTray.setSelected(props.startupInTray);
		jcbCheckOnlyUDPChannels.setSelected(props.checkOnlyUDPChannels);
		jtfNewChannelsGroupName.setText(props.newChannelsGroupName);
		// -1 marks an unset period and selects 60 minutes; any other stored value goes to the
		// spinner as it is.
		if (props.autoDownloadPlaylistsPeriod == -1) jsAutoDownloadPlaylistsTimer.setValue(60);
		else jsAutoDownloadPlaylistsTimer.setValue(props.autoDownloadPlaylistsPeriod);
		// Ticking or unticking after the value is set fires the change listener, which enables or
		// disables the spinner to match.
		jcbAutoDownloadPlaylistsTimer.setSelected(props.autoDownloadPlaylistsEnabled);
		// An unset EPG period falls back to 1440 minutes, the same as the spinner's own default.
		if (props.autoDownloadEPGPeriod == -1) jsAutoDownloadEPGTimer.setValue(1440);
		else jsAutoDownloadEPGTimer.setValue(props.autoDownloadEPGPeriod);
		jcbAutoDownloadEPGTimer.setSelected(props.autoDownloadEPGEnabled);
		
		// An unset signal check period falls back to 60 minutes.
		if (props.autoCheckChannelsSignalPeriod == -1) jsAutoCheckChannelsSignalTimer.setValue(60);
		else jsAutoCheckChannelsSignalTimer.setValue(props.autoCheckChannelsSignalPeriod);
		jcbAutoCheckChannelsSignalTimer.setSelected(props.autoCheckChannelsSignalEnabled);
		
		// An unset waiting timeout falls back to 5 seconds.
		if (props.channelsWaitingTimeout == -1) jsChannelsWaitingTimeout.setValue(5);
		else jsChannelsWaitingTimeout.setValue(props.channelsWaitingTimeout);
		
		// Each weekday box is ticked when Properties allows the EPG download on that Calendar day
		// constant.
		if (props.isDownloadEPGonAllowed(Calendar.SUNDAY))
			jcbSun.setSelected(true);
		else
			jcbSun.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.MONDAY))
			jcbMon.setSelected(true);
		else
			jcbMon.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.TUESDAY))
			jcbTue.setSelected(true);
		else
			jcbTue.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.WEDNESDAY))
			jcbWed.setSelected(true);
		else
			jcbWed.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.THURSDAY))
			jcbThu.setSelected(true);
		else
			jcbThu.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.FRIDAY))
			jcbFri.setSelected(true);
		else
			jcbFri.setSelected(false);
		if (props.isDownloadEPGonAllowed(Calendar.SATURDAY))
			jcbSat.setSelected(true);
		else
			jcbSat.setSelected(false);
		// An unset tries count falls back to 1.
		if (props.checkingSignalTriesQnt == -1) jsCheckingSignalTriesQnt.setValue(1);
		else jsCheckingSignalTriesQnt.setValue(props.checkingSignalTriesQnt);
		
		// Selects the stored screen index if this machine has that many screens. For example,
		// stored index 1 with two screens selects the second entry, while with one screen the item
		// count 1 is not greater than 1, so index 0 is chosen.
		if (jcbFullscreenDisplay.getItemCount() > props.fullscreenDisplay)
			jcbFullscreenDisplay.setSelectedIndex(props.fullscreenDisplay);
		else
			jcbFullscreenDisplay.setSelectedIndex(0);
		// Wrapped in a Float so the spinner keeps the value type its model was built with, which
		// the cast in updateProperties depends on.
		jsZoomSDMedia.setValue(new Float(props.zoomSDMedia));
		jcbFitWidth.setSelected(props.fitWidth);
		jcbChangeRefreshRate.setSelected(props.changeRefreshRate);
		jtfMediaFilesDirectory.setText(props.mediaFilesDirectory);
		
		// Finds the stored mode's position in DEFAULT_DEINT_MODE and selects the combo item at
		// that position. A stored mode matching no entry selects index 0, as does null.
		if (props.defaultDeintMode != null) {
			int num = 0;
			for (int i = 0; i < Properties.DEFAULT_DEINT_MODE.length; i++) {
				if (Properties.DEFAULT_DEINT_MODE[i].equals(props.defaultDeintMode)) {
					num = i;
					break;
				}
			}
			jcbDefaultDeintMode.setSelectedIndex(num);
		} else {
			jcbDefaultDeintMode.setSelectedIndex(0);
		}
		// Same lookup for render priority against RENDER_PRIORITY, again falling back to index 0.
		if (props.renderPriority != null) {
			int num = 0;
			for (int i = 0; i < Properties.RENDER_PRIORITY.length; i++) {
				if (Properties.RENDER_PRIORITY[i].equals(props.renderPriority)) {
					num = i;
					break;
				}
			}
			jcbRenderPriority.setSelectedIndex(num);
		} else {
			jcbRenderPriority.setSelectedIndex(0);
		}
		
		jcbHideChannelsList.setSelected(props.hideChannelsList);
	}
	
	/**
	 * Returns the object built by setProperties, holding the edits if OK succeeded. Returns null
	 * if setProperties has never been called.
	 */
	public Properties getProperties() {
		return props;
	}
	
	/**
	 * Checks the UDPXY pair, then copies every control into props. On a failed check it shows an
	 * information message and returns -1, leaving props untouched because every check runs before
	 * the first write. It returns 0 once all fields are copied.
	 */
	private int updateProperties() {
		// An empty port skips the range check; the pairing checks below deal with that case.
		if (jtfUDPXYPort.getText().length() > 0) {
			int port = -1;
			try {
				port = Integer.parseInt(jtfUDPXYPort.getText());
			} catch (NumberFormatException e) {}
			
			// Rejects ports outside 1..65535, including text that isn't a number, which leaves
			// port at -1. For example, '70000' and 'abc' both show the range message.
			if (port < 1 || port > 65535) {
				JOptionPane.showMessageDialog(this, LanbeTo.getMessage("messageDialog.udpxyPortRanging"),
						LanbeTo.getMessage("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
				return -1;
			}
		}
		
		// A port without an address, and below it an address without a port, are both rejected.
		// After these checks, UDPXY is either fully filled in or fully empty.
		if (jtfUDPXYAddr.getText().length() == 0 && jtfUDPXYPort.getText().length() > 0) {
			JOptionPane.showMessageDialog(this, LanbeTo.getMessage("messageDialog.udpxyEnterAddress"),
					LanbeTo.getMessage("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		
		if (jtfUDPXYAddr.getText().length() > 0 && jtfUDPXYPort.getText().length() == 0) {
			JOptionPane.showMessageDialog(this, LanbeTo.getMessage("messageDialog.udpxyEnterPort"),
					LanbeTo.getMessage("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		
		// Concatenating with an empty string turns the selected item into a String for storage.
		props.guiLanguage = jcbGUILang.getSelectedItem() + "";
		props.xbmcPlaylistFile = jtfXBMCPlaylistFile.getText();
		props.logosDir = jtfLogosDir.getText();
		props.epgFile = jtfEPGFile.getText();
		// When both parts are present they are rejoined as 'host:port', the format setProperties
		// splits; otherwise null clears the server. The checks above guarantee both or neither are
		// filled.
		if (jtfUDPXYAddr.getText().length() > 0 && jtfUDPXYPort.getText().length() > 0)
			props.udpxyServer = jtfUDPXYAddr.getText() + ":" + jtfUDPXYPort.getText();
		else
			props.udpxyServer = null;
		props.startupDownloadPlaylists = jcbStartupDownloadPlaylists.isSelected();
		props.startupDownloadEPG = jcbStartupDownloadEPG.isSelected();
		props.startupCheckChannelsSignal = jcbStartupCheckChannelsSignal.isSelected();
		props.startupInTray = jcbStartupInTray.isSelected();
		props.checkOnlyUDPChannels = jcbCheckOnlyUDPChannels.isSelected();
		// An empty group name is stored as null rather than an empty string.
		props.newChannelsGroupName = (jtfNewChannelsGroupName.getText() != null && jtfNewChannelsGroupName.getText().length() != 0) ? jtfNewChannelsGroupName.getText() : null;
		
		props.autoDownloadPlaylistsEnabled = jcbAutoDownloadPlaylistsTimer.isSelected();
		// Spinner values are Integer objects from SpinnerNumberModel. Going through their text and
		// parseInt yields the int, for example Integer 60 becomes "60" and then 60.
		props.autoDownloadPlaylistsPeriod = Integer.parseInt(jsAutoDownloadPlaylistsTimer.getValue() + "");
		props.autoDownloadEPGEnabled = jcbAutoDownloadEPGTimer.isSelected();
		props.autoDownloadEPGPeriod = Integer.parseInt(jsAutoDownloadEPGTimer.getValue() + "");
		
		props.autoCheckChannelsSignalEnabled = jcbAutoCheckChannelsSignalTimer.isSelected();
		props.autoCheckChannelsSignalPeriod = Integer.parseInt(jsAutoCheckChannelsSignalTimer.getValue() + "");
		props.channelsWaitingTimeout = Integer.parseInt(jsChannelsWaitingTimeout.getValue() + "");
		
		// Builds a comma-separated list of the ticked days in Sunday-to-Saturday order, with no
		// leading comma. Ticking Monday and Friday gives 'Mon,Fri', and ticking none gives an
		// empty string. Each later branch adds a comma only when the string already has a day in
		// it.
		String downloadEPGOnlyOn = "";
		if (jcbSun.isSelected()) downloadEPGOnlyOn = "Sun";
		if (jcbMon.isSelected())
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Mon";
			else
				downloadEPGOnlyOn = "Mon";
		if (jcbTue.isSelected())
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Tue";
			else
				downloadEPGOnlyOn = "Tue";
		if (jcbWed.isSelected())
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Wed";
			else
				downloadEPGOnlyOn = "Wed";
		if (jcbThu.isSelected())
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Thu";
			else
				downloadEPGOnlyOn = "Thu";
		if (jcbFri.isSelected())
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Fri";
			else
				downloadEPGOnlyOn = "Fri";
		if (jcbSat.isSelected())
			if (downloadEPGOnlyOn.length() > 0)
				downloadEPGOnlyOn += ",Sat";
			else
				downloadEPGOnlyOn = "Sat";
		props.downloadEPGOnlyOn = downloadEPGOnlyOn;
		props.checkingSignalTriesQnt = Integer.parseInt(jsCheckingSignalTriesQnt.getValue() + "");
		// Stores the combo index, which equals the position in the screen device list that
		// detectDisplays filled.
		props.fullscreenDisplay = jcbFullscreenDisplay.getSelectedIndex();
		// The cast holds because the model was built with Float bounds and setProperties always
		// sets a Float.
		props.zoomSDMedia = (Float) jsZoomSDMedia.getValue();
		props.fitWidth = jcbFitWidth.isSelected();
		props.changeRefreshRate = jcbChangeRefreshRate.isSelected();
		props.mediaFilesDirectory = jtfMediaFilesDirectory.getText();
		// The selected position indexes the Properties array directly, so the combo labels must
		// stay listed in the same order as DEFAULT_DEINT_MODE and RENDER_PRIORITY.
		props.defaultDeintMode = Properties.DEFAULT_DEINT_MODE[jcbDefaultDeintMode.getSelectedIndex()] + "";
		props.renderPriority = Properties.RENDER_PRIORITY[jcbRenderPriority.getSelectedIndex()] + "";
		props.hideChannelsList = jcbHideChannelsList.isSelected();
		return 0;
	}
}

/*
 * Modal dialog for describing one playlist provider: format (M3U or XSPF), name, playlist URL or a
 * local file picked with a chooser, encoding, and an EPG name that is editable only while XSPF is
 * selected. EPG choices must be loaded with setEPGNames before the dialog is shown, because
 * setVisible(true) blocks until OK or Cancel hides it. OK records acceptance in selected only when
 * name and URL are non-empty; getProviderData then copies the widget values into a ProviderData,
 * or returns null when OK was not accepted.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProviderURLDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private JTextField jtfURL;
	private JComboBox<String> jcbEncoding;
	
	/**
	 * Set true only by OK after its checks pass and false by Cancel; closing the window any other
	 * way leaves it unchanged, so a fresh dialog reports false.
	 */
	private boolean selected = false;
	private JTextField jtfName;
	private JRadioButton jrbM3U;
	private JRadioButton jrbXSPF;
	private JComboBox<String> jcbEPGName;


	/**
	 * Create the dialog.
	 */
	public ProviderURLDialog(JFrame jfMainWin) {
		// Modal, so setVisible(true) returns to the caller only after a button handler hides the
		// dialog.
		super(jfMainWin, true);
		setTitle(LanbeTo.getMessage("providerURLDialog.addPlaylist"));
		// This size is replaced by pack() and this position by setLocationRelativeTo at the end of
		// the constructor.
		setBounds(150, 150, 450, 127);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new TitledBorder(null, LanbeTo.getMessage("providerURLDialog.addPlaylist"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Row 6 holds no component and is the only row with weight, so it takes any extra height
		// and keeps the fields at the top; columns 0 and 1 share extra width.
		gbl_contentPanel.columnWidths = new int[3];
		gbl_contentPanel.rowHeights = new int[7];
		gbl_contentPanel.columnWeights = new double[]{1.0, 1.0, 0.0};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0};
		contentPanel.setLayout(gbl_contentPanel);
		
		JLabel lblFormat = new JLabel(LanbeTo.getMessage("providerURLDialog.format"));
		GridBagConstraints gbc_lblFormat = new GridBagConstraints();
		gbc_lblFormat.anchor = GridBagConstraints.WEST;
		gbc_lblFormat.insets = new Insets(0, 0, 5, 5);
		gbc_lblFormat.gridx = 0;
		gbc_lblFormat.gridy = 0;
		contentPanel.add(lblFormat, gbc_lblFormat);
		
		JPanel jpFormat = new JPanel();
		GridBagConstraints gbc_jpFormat = new GridBagConstraints();
		gbc_jpFormat.insets = new Insets(0, 0, 5, 0);
		gbc_jpFormat.fill = GridBagConstraints.BOTH;
		gbc_jpFormat.gridx = 1;
		gbc_jpFormat.gridy = 0;
		contentPanel.add(jpFormat, gbc_jpFormat);
		jpFormat.setLayout(new BoxLayout(jpFormat, BoxLayout.X_AXIS));
		
		jrbM3U = new JRadioButton("M3U");
		jrbM3U.setSelected(true);
		jpFormat.add(jrbM3U);
		
		jrbXSPF = new JRadioButton("XSPF");
		// Recomputes the EPG combo's enabled state from isSelected on every change event, rollover
		// and press included. Selecting M3U deselects this button through the ButtonGroup, which
		// fires this listener and disables the combo. jcbEPGName is assigned later in this
		// constructor, and no state change occurs before that.
		jrbXSPF.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent event){
				if(jrbXSPF.isSelected())
					jcbEPGName.setEnabled(true);
				else
					jcbEPGName.setEnabled(false);					
			}
		});
		
		jpFormat.add(jrbXSPF);
		
		JLabel lblProvidersName = new JLabel(LanbeTo.getMessage("providerURLDialog.provName"));
		GridBagConstraints gbc_lblProvidersName = new GridBagConstraints();
		gbc_lblProvidersName.anchor = GridBagConstraints.WEST;
		gbc_lblProvidersName.insets = new Insets(0, 0, 5, 5);
		gbc_lblProvidersName.gridx = 0;
		gbc_lblProvidersName.gridy = 1;
		contentPanel.add(lblProvidersName, gbc_lblProvidersName);
		
		jtfName = new JTextField();
		jtfName.setColumns(60);
		GridBagConstraints gbc_jtfName = new GridBagConstraints();
		gbc_jtfName.insets = new Insets(0, 0, 5, 0);
		gbc_jtfName.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfName.gridx = 1;
		gbc_jtfName.gridy = 1;
		contentPanel.add(jtfName, gbc_jtfName);
		
		JLabel lblProvidersPlaylistURL = new JLabel(LanbeTo.getMessage("providerURLDialog.playlistURL"));
		GridBagConstraints gbc_lblProvidersPlaylistURL = new GridBagConstraints();
		gbc_lblProvidersPlaylistURL.anchor = GridBagConstraints.WEST;
		gbc_lblProvidersPlaylistURL.insets = new Insets(0, 0, 5, 5);
		gbc_lblProvidersPlaylistURL.gridx = 0;
		gbc_lblProvidersPlaylistURL.gridy = 2;
		contentPanel.add(lblProvidersPlaylistURL, gbc_lblProvidersPlaylistURL);
		
		jtfURL = new JTextField();
		GridBagConstraints gbc_jtfURL = new GridBagConstraints();
		gbc_jtfURL.insets = new Insets(0, 0, 5, 0);
		gbc_jtfURL.fill = GridBagConstraints.HORIZONTAL;
		gbc_jtfURL.gridx = 1;
		gbc_jtfURL.gridy = 2;
		contentPanel.add(jtfURL, gbc_jtfURL);
		jtfURL.setColumns(60);
		
		JButton jbSelectFile = new JButton("...");
		jbSelectFile.setToolTipText(LanbeTo.getMessage("providerURLDialog.selectPlaylistFile"));
		jbSelectFile.setPreferredSize(new Dimension(20,20));
		jbSelectFile.setMinimumSize(new Dimension(20,20));
		jbSelectFile.setMaximumSize(new Dimension(20,20));
		jbSelectFile.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent event){
				final JFileChooser jfc = new JFileChooser();
				jfc.setDialogTitle(LanbeTo.getMessage("providerURLDialog.selectPlaylistFile"));
				// Cancelling the chooser leaves the URL field as it was.
				int returnVal = jfc.showOpenDialog(ProviderURLDialog.this);
				if (returnVal != JFileChooser.APPROVE_OPTION)
				    return;
			        
				jtfURL.setText("file:///"+jfc.getSelectedFile().getPath().replace('\\', '/'));	
			}	
		});
		jbSelectFile.setMargin(new Insets(0, 0, 0, 0));						
				
		GridBagConstraints gbc_jbSelectFile = new GridBagConstraints();
		gbc_jbSelectFile.insets = new Insets(0, 0, 5, 0);
		gbc_jbSelectFile.gridx = 2;
		gbc_jbSelectFile.gridy = 2;
		contentPanel.add(jbSelectFile, gbc_jbSelectFile);
		
		JLabel lblEncoding = new JLabel(LanbeTo.getMessage("providerURLDialog.encoding"));
		GridBagConstraints gbc_lblEncoding = new GridBagConstraints();
		gbc_lblEncoding.insets = new Insets(0, 0, 5, 5);
		gbc_lblEncoding.anchor = GridBagConstraints.WEST;
		gbc_lblEncoding.gridx = 0;
		gbc_lblEncoding.gridy = 3;
		contentPanel.add(lblEncoding, gbc_lblEncoding);
		
		jcbEncoding = new JComboBox<String>();
		jcbEncoding.setEditable(true);
		
		// Editable, so any encoding name may be typed; the two entries are only presets and the
		// typed value is not checked here.
		jcbEncoding.setModel(new DefaultComboBoxModel<String>(new String[] {"UTF8", "CP1251"}));
		GridBagConstraints gbc_jcbEncoding = new GridBagConstraints();
		gbc_jcbEncoding.insets = new Insets(0, 0, 5, 0);
		gbc_jcbEncoding.anchor = GridBagConstraints.WEST;
		gbc_jcbEncoding.gridx = 1;
		gbc_jcbEncoding.gridy = 3;
		contentPanel.add(jcbEncoding, gbc_jcbEncoding);
		
		
		JLabel lblEpgName = new JLabel(LanbeTo.getMessage("providerURLDialog.epgName"));
		GridBagConstraints gbc_lblEpgName = new GridBagConstraints();
		gbc_lblEpgName.insets = new Insets(0, 0, 15, 5);
		gbc_lblEpgName.anchor = GridBagConstraints.WEST;
		gbc_lblEpgName.gridx = 0;
		gbc_lblEpgName.gridy = 4;
		contentPanel.add(lblEpgName, gbc_lblEpgName);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// An empty name or URL just keeps the dialog open with no message; whitespace-only
				// text passes.
				if(jtfName.getText()== null || jtfName.getText().length()==0)
					return;
				
				if(jtfURL.getText()== null || jtfURL.getText().length()==0)
					return;
								
				// Set before hiding, so that getProviderData sees the acceptance once the modal
				// setVisible call returns.
				selected = true;
				setVisible(false);	
			}				
		});
		okButton.setActionCommand("OK");
		buttonPane.add(okButton);
		// Pressing Enter runs OK and its checks.
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent event){
				selected = false;
				setVisible(false);
			}			
		});
		cancelButton.setActionCommand("Cancel");
		buttonPane.add(cancelButton);
		// Makes the radio buttons mutually exclusive; format is read from jrbM3U alone, which
		// relies on this.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(jrbM3U);
		buttonGroup.add(jrbXSPF);
		
		jcbEPGName = new JComboBox<String>();
		// Disabled at first because M3U is preselected.
		jcbEPGName.setEnabled(false);
		jcbEPGName.setEditable(true);
		GridBagConstraints gbc_jcbEPGName = new GridBagConstraints();
		gbc_jcbEPGName.insets = new Insets(0, 0, 15, 0);
		gbc_jcbEPGName.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcbEPGName.gridx = 1;
		gbc_jcbEPGName.gridy = 4;
		contentPanel.add(jcbEPGName, gbc_jcbEPGName);
		
		JLabel jlInfo1 = new JLabel(LanbeTo.getMessage("providerURLDialog.xspfNote"));
		GridBagConstraints gbc_jlInfo1 = new GridBagConstraints();
		gbc_jlInfo1.anchor = GridBagConstraints.WEST;
		gbc_jlInfo1.gridwidth = 3;
		gbc_jlInfo1.gridx = 0;
		gbc_jlInfo1.gridy = 5;
		contentPanel.add(jlInfo1, gbc_jlInfo1);
		
		// Sizes the dialog to its components, fixes that size and centres it over the main window.
		pack();
		setResizable(false);
		setLocationRelativeTo(jfMainWin);
	}
	
	
	/**
	 * Format is TYPE_M3U when that button is selected, otherwise TYPE_XSPF; combo items become
	 * Strings by concatenation, or "" when nothing is selected. epgName is read even for M3U, so
	 * it can carry a value left in the disabled combo.
	 */
	public ProviderData getProviderData(){
		
		if(selected){
			ProviderData providerData = new ProviderData();

			providerData.name = (jtfName.getText()!=null && jtfName.getText().length()!=0)?jtfName.getText():"";
			providerData.url = jtfURL.getText();
			providerData.encoding = (jcbEncoding.getSelectedItem()!=null)?""+jcbEncoding.getSelectedItem():"";
			providerData.format = jrbM3U.isSelected()?ProviderData.TYPE_M3U:ProviderData.TYPE_XSPF;
			providerData.epgName = (jcbEPGName.getSelectedItem()!=null)?""+jcbEPGName.getSelectedItem():"";
			return providerData;
		}
		else
			return null;
	}
	
	
	/**
	 * Fills the EPG choices with the shortName of each entry whose jtv flag is set and selects the
	 * first. Entries A (jtv), B (not jtv), C (jtv) give A, C with A selected; a null list or no
	 * jtv entries leaves the combo empty, and epgName then comes out as "".
	 */
	public void setEPGNames(ArrayList<EPGURLData> alEPGURLs){

		// Cleared first so repeated calls do not pile up old names.
		jcbEPGName.removeAllItems();
		
		if(alEPGURLs == null)
			return;

		for(int i = 0; i < alEPGURLs.size(); i++){
			if(alEPGURLs.get(i).jtv)
				jcbEPGName.addItem(alEPGURLs.get(i).shortName);
		}
		
		if(jcbEPGName.getItemCount()>0)
			jcbEPGName.setSelectedIndex(0);
	}
}

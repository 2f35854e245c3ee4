/*
 * Modal dialog that collects one EPG source entry: a short name, a URL, a JTV flag and two
 * encoding names. Because it is modal, setVisible(true) blocks until OK or Cancel hides it, and
 * only then does getEPGURLData give a meaningful answer. The OK and Cancel listeners write the
 * shared selected flag that getEPGURLData checks. The JTV checkbox listener enables the two
 * encoding combo boxes only while the box is ticked.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EPGURLDialog extends JDialog 
{
	private final JPanel contentPanel = new JPanel();
	private JTextField jtfEPGUrl;
	private JTextField jtfEPGShortName;
	/**
	 * Only OK sets this to true, and only after both text fields pass its non-empty check; Cancel
	 * resets it. Closing from the title bar leaves it unchanged, so a new dialog closed that way
	 * yields null from getEPGURLData.
	 */
	private boolean selected = false;
	/**
	 * Editable, so the user can type another encoding name over the single suggested one; it
	 * starts disabled to match the unticked JTV checkbox.
	 */
	private JComboBox<String> jcbJTVFileEncoding;
	private JCheckBox jcbJTV;
	private JComboBox<String> jcbJTVDataEncoding;

	/**
	 * Create the dialog.
	 * @param jfMainWin 
	 */
	public EPGURLDialog(JFrame jfMainWin) 
	{
		// The true flag makes the dialog modal, which lets getEPGURLData be read right after the
		// blocking setVisible(true) returns.
		super(jfMainWin,true);
		// Appearance
		setTitle(LanbeTo.getMessage("epgURLDialog.addEPG"));
		setBounds(100, 100, 450, 175);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new TitledBorder(null,LanbeTo.getMessage("epgURLDialog.addEPG"),
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{0, 0, 0};
		gbl_contentPanel.rowHeights = new int[]{0, 0, 0};
		// Only column 1 has weight, so the text fields and the JTV row take all extra width while
		// the label column keeps its preferred width.
		gbl_contentPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			JLabel lblEpgShortName = new JLabel(LanbeTo.getMessage("epgURLDialog.epgName"));
			GridBagConstraints gbc_lblEpgShortName = new GridBagConstraints();
			gbc_lblEpgShortName.anchor = GridBagConstraints.WEST;
			gbc_lblEpgShortName.insets = new Insets(0, 0, 5, 5);
			gbc_lblEpgShortName.gridx = 0;
			gbc_lblEpgShortName.gridy = 0;
			contentPanel.add(lblEpgShortName, gbc_lblEpgShortName);
		}
		{
			jtfEPGShortName = new JTextField();
			jtfEPGShortName.setColumns(60);
			GridBagConstraints gbc_jtfEPGShortName = new GridBagConstraints();
			gbc_jtfEPGShortName.insets = new Insets(0, 0, 5, 0);
			gbc_jtfEPGShortName.fill = GridBagConstraints.HORIZONTAL;
			gbc_jtfEPGShortName.gridx = 1;
			gbc_jtfEPGShortName.gridy = 0;
			contentPanel.add(jtfEPGShortName, gbc_jtfEPGShortName);
		}
		{
			JLabel lblEpgUrl = new JLabel(LanbeTo.getMessage("epgURLDialog.epgURL"));
			GridBagConstraints gbc_lblEpgUrl = new GridBagConstraints();
			gbc_lblEpgUrl.anchor = GridBagConstraints.WEST;
			gbc_lblEpgUrl.insets = new Insets(0, 0, 5, 5);
			gbc_lblEpgUrl.gridx = 0;
			gbc_lblEpgUrl.gridy = 1;
			contentPanel.add(lblEpgUrl, gbc_lblEpgUrl);
		}
		{
			jtfEPGUrl = new JTextField();
			jtfEPGUrl.setColumns(60);
			GridBagConstraints gbc_jtfEPGUrl = new GridBagConstraints();
			gbc_jtfEPGUrl.insets = new Insets(0, 0, 5, 0);
			gbc_jtfEPGUrl.fill = GridBagConstraints.HORIZONTAL;
			gbc_jtfEPGUrl.gridx = 1;
			gbc_jtfEPGUrl.gridy = 1;
			contentPanel.add(jtfEPGUrl, gbc_jtfEPGUrl);
		}
		{
			JLabel lblJtv = new JLabel(LanbeTo.getMessage("epgURLDialog.jtv"));
			GridBagConstraints gbc_lblJtv = new GridBagConstraints();
			gbc_lblJtv.anchor = GridBagConstraints.WEST;
			gbc_lblJtv.insets = new Insets(0, 0, 0, 5);
			gbc_lblJtv.gridx = 0;
			gbc_lblJtv.gridy = 2;
			contentPanel.add(lblJtv, gbc_lblJtv);
		}
		{
			JPanel jpJTVControls = new JPanel();
			GridBagConstraints gbc_jpJTVControls = new GridBagConstraints();
			gbc_jpJTVControls.fill = GridBagConstraints.BOTH;
			gbc_jpJTVControls.gridx = 1;
			gbc_jpJTVControls.gridy = 2;
			contentPanel.add(jpJTVControls, gbc_jpJTVControls);
			jpJTVControls.setLayout(new BoxLayout(jpJTVControls, BoxLayout.X_AXIS));
			{
				jcbJTV = new JCheckBox("");
				// A ChangeListener also fires on rollover and press, not just on selection, which
				// does no harm because jtvStateChanged only re-reads isSelected.
				jcbJTV.addChangeListener(new ChangeListener() 
				{
					@Override
					public void stateChanged(ChangeEvent e) 
					{
						jtvStateChanged(e);
					}
				});
				jpJTVControls.add(jcbJTV);
				jcbJTV.setToolTipText(LanbeTo.getMessage("epgURLDialog.tooltip.jtv"));
				jcbJTV.setHorizontalTextPosition(SwingConstants.LEADING);
			}
			{
				Component horizontalGlue = Box.createHorizontalGlue();
				jpJTVControls.add(horizontalGlue);
			}
			{
				JLabel jlJTVFileEncoding = new JLabel(LanbeTo.getMessage("epgURLDialog.filesEncoding"));
				jpJTVControls.add(jlJTVFileEncoding);
			}
			{
				jcbJTVFileEncoding = new JComboBox<String>();
				jcbJTVFileEncoding.setEnabled(false);
				jcbJTVFileEncoding.setModel(new DefaultComboBoxModel<String>(new String[] {"CP866"}));
				// A 35 px preferred width keeps the combo from widening the packed row. The 32767
				// maximum width lets BoxLayout stretch it, and the 20 px maximum height stops it
				// growing vertically.
				jcbJTVFileEncoding.setPreferredSize(new Dimension(35, 20));
				jcbJTVFileEncoding.setMaximumSize(new Dimension(32767, 20));
				jcbJTVFileEncoding.setEditable(true);
				jpJTVControls.add(jcbJTVFileEncoding);
			}
			{
				Component horizontalStrut = Box.createHorizontalStrut(20);
				// Setting the preferred, minimum and maximum widths all to 10 fixes the gap at 10
				// px, overriding the 20 given to createHorizontalStrut.
				horizontalStrut.setPreferredSize(new Dimension(10, 0));
				horizontalStrut.setMinimumSize(new Dimension(10, 0));
				horizontalStrut.setMaximumSize(new Dimension(10, 32767));
				jpJTVControls.add(horizontalStrut);
			}
			{
				JLabel jlJTVDataEncoding = new JLabel(LanbeTo.getMessage("epgURLDialog.dataEncoding"));
				jpJTVControls.add(jlJTVDataEncoding);
			}
			{
				jcbJTVDataEncoding = new JComboBox<String>();
				jcbJTVDataEncoding.setModel(new DefaultComboBoxModel<String>(new String[] {"CP1251"}));
				jcbJTVDataEncoding.setPreferredSize(new Dimension(35, 20));
				jcbJTVDataEncoding.setMaximumSize(new Dimension(32767, 20));
				jcbJTVDataEncoding.setEnabled(false);
				jcbJTVDataEncoding.setEditable(true);
				jpJTVControls.add(jcbJTVDataEncoding);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						// An empty name or URL makes OK do nothing, so the dialog stays open and
						// selected keeps its old value.
						if (jtfEPGShortName.getText()==null||jtfEPGShortName.getText().length()==0) return;
						if (jtfEPGUrl.getText()==null||jtfEPGUrl.getText().length()==0) return;
						selected = true;
						setVisible(false);
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter activates OK, so it goes through the same empty-field checks.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(LanbeTo.getMessage("text.cancel"));
				cancelButton.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						selected = false;
						setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Misc
		pack();
		setResizable(false);
		setLocationRelativeTo(jfMainWin);
	}
	
	/**
	 * Turns both encoding combo boxes on when JTV is ticked and off otherwise. Disabling them
	 * keeps their text, which getEPGURLData still reads.
	 */
	private void jtvStateChanged(ChangeEvent e) 
	{
		if (jcbJTV.isSelected())
		{
			jcbJTVFileEncoding.setEnabled(true);
			jcbJTVDataEncoding.setEnabled(true);
		}
		else
		{
			jcbJTVFileEncoding.setEnabled(false);
			jcbJTVDataEncoding.setEnabled(false);
		}
	}
	/**
	 * Returns null unless the dialog was last closed through a valid OK; otherwise it copies every
	 * control into a new EPGURLData. The encodings are copied even when jtv is false. For example,
	 * name "tv", a URL, JTV unticked and untouched combos give jtv false, fileEncoding "CP866" and
	 * dataEncoding "CP1251".
	 */
	public EPGURLData getEPGURLData()
	{
		if (selected)
		{
			EPGURLData epgURLData = new EPGURLData();
			epgURLData.shortName = (jtfEPGShortName.getText()==null||jtfEPGShortName.getText().length()==0) ? "" : jtfEPGShortName.getText();
			epgURLData.url = jtfEPGUrl.getText();
			epgURLData.jtv = jcbJTV.isSelected();
			// For an editable combo box, getSelectedItem returns the typed text. The + "" turns it
			// into a String, and a null item becomes an empty string.
			epgURLData.fileEncoding = (jcbJTVFileEncoding.getSelectedItem()==null) ? "" : jcbJTVFileEncoding.getSelectedItem()+"";
			epgURLData.dataEncoding = (jcbJTVDataEncoding.getSelectedItem()==null) ? "" : jcbJTVDataEncoding.getSelectedItem()+"";
			return epgURLData;
		}
		else
		{
			return null;
		}
		
	}
}

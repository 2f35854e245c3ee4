/*
 * Shows a modal progress dialog over the main window, and its bar value is mirrored to the main
 * display. Closing the window only raises needExit while the dialog stays open, so the code doing
 * the download must check that flag and dispose of the dialog itself.
 */
package lanbeto;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

public class DownloadStatusWindow extends JDialog {
	private final JPanel contentPanel = new JPanel();
	
	/*
	 * ProgressBar for download
	 */
	private JProgressBar jpbProgress;
	/*
	 * Need exit? (window is closing)
	 */
	public boolean needExit = false;
	/*
	 * Titled border
	 */
	private TitledBorder titledBorder = null;
	/*
	 * Perfect player
	 */
	private LanbeTo lanbeTo = null;
	
	/**
	 * Create dialog.
	 */
	public DownloadStatusWindow(LanbeTo lanbeTo, String title) {
		// Because the dialog is modal, setVisible(true) blocks its caller until the dialog is
		// hidden, so updates must come from other code, as JTVReader posts them through
		// invokeLater.
		super(lanbeTo.jfMainWin, true);
		
		this.lanbeTo = lanbeTo;
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				needExit = true;
			}
		});
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setLayout(new FlowLayout());
		
		titledBorder = new TitledBorder(null, title, TitledBorder.LEADING, TitledBorder.TOP, null, null);
		contentPanel.setBorder(titledBorder);
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		jpbProgress = new JProgressBar();
		jpbProgress.setPreferredSize(new Dimension(300, 18));
		jpbProgress.setStringPainted(true);
		contentPanel.add(jpbProgress);
		
		setTitle(title);
		pack();
		setResizable(false);
		setLocationRelativeTo(lanbeTo.jfMainWin); // Set location
	}
	
	/*
	 * Fast method for set progress bar 0-100
	 */
	public void setProgress(int progress) {
		// Clamps the value to 0..100, so 130 becomes 100 and -5 becomes 0, before both bars are
		// set.
		if (progress < 0) progress = 0;
		if (progress > 100) progress = 100;
		
		// Set progress bar and progress window
		jpbProgress.setValue(progress);
		lanbeTo.display.setProgress(progress);
	}
	
	/*
	 * Fast method for set titled border
	 */
	public void setTitledBorder(String title) {
		titledBorder.setTitle(title);
		// Changing the border title does not redraw it, so a repaint is requested.
		repaint();
	}
}

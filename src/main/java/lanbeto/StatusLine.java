package lanbeto;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

/**
 * <p>
 * This class implements status line in the lowest section of player window.
 */
public class StatusLine extends JPanel {
	/**
	 * Label, that contain status line.
	 */
	private JLabel jlStatusLine;
	/**
	 * ArrayList, that contain all the lines of text,
	 * that not yet not show.
	 */
	private ArrayList<String> alText = new ArrayList<String>();
	/**
	 * Date and time of last show text line.
	 */
	private GregorianCalendar gcLastText = (GregorianCalendar)GregorianCalendar.getInstance();
	/**
	 * Progress bar in status line.
	 */
	private final JProgressBar jpbProgress = new JProgressBar();
	/**
	 * Button 'Discard' progress bar.
	 */
	private JButton jbDiscard;
	/**
	 * Progress bar discard state.
	 */
	private boolean progressNeedExit = false;

	/**
	 * Create class object.
	 */
	public StatusLine() {

		// Set box layout.
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		// Add status line.
		jlStatusLine = new JLabel();
		// Rebuilding the font as PLAIN with the same name and size keeps text plain by default, so
		// only the html <B> tags added in setText make text bold.
		jlStatusLine.setFont(new Font(jlStatusLine.getFont().getName(), Font.PLAIN, jlStatusLine.getFont().getSize()));
		jlStatusLine.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		// The height is fixed at 20 and the width can grow up to 2000, so the label takes the row
		// space that the fixed-size progress bar and button leave.
		jlStatusLine.setMinimumSize(new Dimension(0, 20));
		jlStatusLine.setMaximumSize(new Dimension(2000, 20));
		jlStatusLine.setPreferredSize(new Dimension(2000, 20));

		this.add(jlStatusLine);

		// Add progress line.
		jpbProgress.setVisible(false);
		jpbProgress.setStringPainted(true);
		jpbProgress.setMinimumSize(new Dimension(250, 20));
		jpbProgress.setMaximumSize(new Dimension(250, 20));
		jpbProgress.setPreferredSize(new Dimension(250, 20));

		this.add(jpbProgress);

		jbDiscard = new JButton("");
		jbDiscard.setToolTipText(LanbeTo.getMessage("statusLine.cancelScanning"));
		jbDiscard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This only sets a flag. The running task must poll isProgressNeedExit() to stop.
				progressNeedExit = true;
			}
		});
		jbDiscard.setVisible(false);
		jbDiscard.setIcon(new ImageIcon(StatusLine.class.getResource("/images/discard.png")));
		jbDiscard.setPreferredSize(new Dimension(20, 20));
		jbDiscard.setMinimumSize(new Dimension(20, 20));
		jbDiscard.setMaximumSize(new Dimension(20, 20));
		jbDiscard.setMargin(new Insets(0, 0, 0, 0));
		this.add(jbDiscard);

		// Start update timer.
		Timer timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Empty ArrayList.
				if (alText.size() == 0) {
					// Do nothing.
				} else if (alText.size() == 1) {
					// A single line is cleared once 6 seconds have passed since it was shown. For
					// example, a line shown at 10:00:00 is cleared at the first tick after
					// 10:00:06.
					GregorianCalendar gcTmp = (GregorianCalendar)GregorianCalendar.getInstance();
					gcTmp.add(Calendar.SECOND, -6);
					if (gcTmp.after(gcLastText)) {
						jlStatusLine.setText(null);
						alText.clear();
					}

				// ArrayList has more, than one item.
				} else {
					// Each queued line stays at least 1 second. alText.get(0) is always the line
					// on screen, so remove(0) moves to the next one, and the last one left then
					// gets the 6 second rule.
					GregorianCalendar gcTmp = (GregorianCalendar)GregorianCalendar.getInstance();
					gcTmp.add(Calendar.SECOND, -1);
					if (gcTmp.after(gcLastText)) {
						alText.remove(0);
						jlStatusLine.setText(alText.get(0));
						gcLastText = (GregorianCalendar)GregorianCalendar.getInstance();
					}
				}
			}
		});
		// The Swing timer runs its listener on the event dispatch thread. setText also changes
		// alText, so it belongs on that thread too.
		timer.start();
	}

	/**
	 * Set status line text and show it
	 * at once, or in the queue.
	 *
	 * @param text                    status new text
	 * @param rapid                   rapid text show (delete all old text)
	 */
	public void setText(String text, boolean rapid) {

		// If we can convert text to html format,
		// and it not format, that change it to
		// html format with BOLD font.
		if (text != null && text.toLowerCase().indexOf("<html>") == -1)
			text = "<html><B>" + text + "</B></html>";

		// Rapid text replaces the whole queue and becomes its only item, so it shows at once and
		// is cleared 6 seconds later.
		if (rapid) {
			jlStatusLine.setText(text);
			alText.clear();
			alText.add(text);
			gcLastText = (GregorianCalendar)GregorianCalendar.getInstance();
		} else {
			// Text is shown at once only when nothing is queued. Otherwise the timer shows it in
			// turn.
			if (alText.size() == 0)
				jlStatusLine.setText(text);

			alText.add(text);
			gcLastText = (GregorianCalendar)GregorianCalendar.getInstance();
		}
	}

	/**
	 * Initialize progress show sequence.
	 */
	public void showProgress() {
		// Set progress bar discard state.
		progressNeedExit = false;
		// Set visible progress bar and it button.
		jpbProgress.setVisible(true);
		jbDiscard.setVisible(true);
		// Changing visibility changes the BoxLayout sizes, so the panel must be laid out again.
		revalidate();
	}

	/**
	 * Hide progress.
	 */
	public void hideProgress() {
		// Set progress bar discard state.
		progressNeedExit = false;
		// Set invisible progress bar and it button.
		jpbProgress.setVisible(false);
		jbDiscard.setVisible(false);
		jpbProgress.setToolTipText(null);
		revalidate();
	}

	/**
	 * Set progress bar value.
	 *
	 * @param progress                progress value
	 * @param addText                 add text to progress percetage line
	 */
	public void setProgress(int progress, String addText) {
		jpbProgress.setValue(progress);
		// For example, 42 and "files" give "42% files", and 42 and null give "42%".
		jpbProgress.setString(progress + "%" + (addText == null ? "" : " " + addText));
	}

	/**
	 * Set progress bar tooltip.
	 *
	 * @param text                    tooltip text
	 */
	public void setProgressToolTip(String text) {
		jpbProgress.setToolTipText(text);
	}

	/**
	 * Get state about exit from
	 * progress bar running.
	 *
	 * @return                        if true, we must exit
	 */
	public boolean isProgressNeedExit() {
		return progressNeedExit;
	}

	/**
	 * Set state, that we need exit from
	 * progress bar running. 
	 */
	public void setProgressNeedExit() {
		progressNeedExit = true;
	}

}

package utils;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

/**
 * Label shown as a link that opens its URL in the browser when clicked
 */
public class Linkify extends JLabel {

	private static final long serialVersionUID = 1L;
	
	private String url = null;
	
	public Linkify() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// isDesktopSupported is checked first because getDesktop throws on platforms
				// without desktop support; url stays null until setURL.
				if (url == null || !Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
					return;
				}
				try {
					Desktop.getDesktop().browse(new URI(url));
				} catch (Exception ex) {
					System.err.println("Can't open URL " + url + ": " + ex);
				}
			}
		});
	}
	
	/**
	 * Sets the link text and URL
	 * @param text link text
	 * @param url URL opened on click
	 */
	public void setURL(String text, String url) {
		this.url = url;
		// The empty href only styles the text as a link; the click is handled by the listener.
		setText("<html><a href=''>" + text + "</a></html>");
		setToolTipText(url);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
}

package player;

import de.humatic.dsj.DSJUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import lanbeto.LanbeTo;

/**
 * <p>
 * This class implements property
 * change listener for DSJ.
 */
public class CheckPropertyChangeListener implements PropertyChangeListener {

	/**
	 * Instance of a Display class object.
	 */
	private Display display = null;
	/**
	 * XBMC ckeck name.
	 */
	private String xbmcCheckName = null;

	/**
	 * Create class object.
	 */
	public CheckPropertyChangeListener(Display display) {
		this.display = display;
	}

	/**
	 * Set XBMC check name.
	 *
	 * @param xbmcCheckName           XBMC check name
	 */
	public void setXBMCName(String xbmcCheckName) {
		this.xbmcCheckName = xbmcCheckName;
	}

	/**
	 * Get setted XBMC check name.
	 *
	 * @return                        setted XBMC check name
	 */
	public String getXBMCName() {
		return xbmcCheckName;
	}

	/**
	 * Change property listener for swing invoke later
	 * change parameters changing, setting in time.
	 *
	 * @param pe                      change property event
	 */
	public void propertyChange(java.beans.PropertyChangeEvent pe) {
		// Events can arrive on a DSJ thread, so the work is moved to the event dispatch thread.
		try {
			final PropertyChangeEvent peFinal = pe;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// Here is our event may be write information
					// about changing video state, new video and
					// other.
					switch(DSJUtils.getEventType(peFinal)) {
						// Source state change event.
						case 150: {
							// Here is we get new video state.
							int srcState = DSJUtils.getEventValue_int(peFinal);
							// Source state 150 events are handled. Known states show a message
							// with the check name, read when the event is handled, not when it
							// arrived. An unknown state shows its number instead of the name. Each
							// message is rapid, so it replaces anything queued.
							if (srcState  == 8)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.playing") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 1)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.connect") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 2)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.connected") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 11)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.done") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == -1)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.eos") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 6)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.formatRead") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 4)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.setup") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 5)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.streamsRead") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 3)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.tcpRollover") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 10)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.seeking") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 12)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.closed") + ": </B>" + xbmcCheckName + "</html>", true);
							else if (srcState == 13)
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.redirect") + ": </B>" + xbmcCheckName + "</html>", true);
							else
								setStatusLine("<html><B>" + LanbeTo.getMessage("messageStatus.dsj.sourceStateChanged") + ": </B>" + srcState + "</html>", true);

							break;
						}
						// All other event types are ignored.
						default:
							break;
					}
				}
			});
		} catch (Exception e) { /* Empty block */ }
	}

	/**
	 * Set text to status line in a correct way.
	 *
	 * @param message                 message to setting
	 * @param rapid                   rapid settings
	 */
	private void setStatusLine(final String message, final boolean rapid) {
		// Posting keeps the status line and its queue on the event dispatch thread from any
		// caller. Called from the handler above, the text is applied in a later event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The message already contains "<html>", so setText keeps it as is. Only the
				// prefix stays bold.
				display.lanbeTo.statusLine.setText(message, rapid);
			}
		});	
	}
}

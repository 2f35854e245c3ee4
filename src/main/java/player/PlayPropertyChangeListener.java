/*
 * Turns DSJ player events into status-line text and on-screen display (OSD) state. propertyChange
 * receives each event and queues its handling on the Swing event thread, where the event type
 * picks a branch. Each branch calls display.osdScreen directly and queues status text through
 * setStatusLine. The buffered flag and the item name from setXBMCName are shared state that shape
 * later messages. While display.streamPlayer is in preflight, two branches mark the closed or
 * bandwidth-info condition on it and call notify on its monitor.
 */
package player;

import de.humatic.dsj.DSJUtils;
import de.humatic.dsj.src.HTTPStreamingSource;
import de.humatic.dsj.src.Source;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import lanbeto.LanbeTo;

/**
 * The PlayPropertyChangeListener listens to all player events.
 */
public class PlayPropertyChangeListener implements PropertyChangeListener {
	/**
	 * Set true by type 18 and false by type 17, so a type 17 after a type 18 is reported as an
	 * underrun, and any later type 17 reports a percentage. It is only read and written inside the
	 * queued Runnable, so it is used on the event thread.
	 */
	private boolean buffered = false;
	private Display display = null;
	/**
	 * Shown after the bold label in most source-state and bandwidth messages; string concatenation
	 * prints "null" if setXBMCName was never called.
	 */
	private String xbmcPlayName = null;

	/**
	 * Set the Display object for the listener to get other player objects.
	 * 
	 * @param display
	 *            The Display object for the listener to get other player
	 *            objects.
	 */
	public PlayPropertyChangeListener(Display display) {
		this.display = display;
	}

	/**
	 * Set the XBMC item name which is playing.
	 * 
	 * @param xbmcPlayName
	 *            The XBMC item name which is playing.
	 * 
	 */
	public void setXBMCName(String xbmcPlayName) {
		this.xbmcPlayName = xbmcPlayName;
	}

	/**
	 * Get the XBMC item name which is playing.
	 * 
	 * @return The XBMC item name which is playing.
	 * 
	 */
	public String getXBMCName() {
		return this.xbmcPlayName;
	}

	@Override
	public void propertyChange(PropertyChangeEvent pe) {
		try {
			// The anonymous Runnable below reads the event through this final local.
			final PropertyChangeEvent peFinal = pe;

			// All handling is deferred to the event thread, so the surrounding try only covers
			// queuing; an exception thrown inside run is not caught here.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// Event types not listed below reach default and change nothing.
					switch (DSJUtils.getEventType(peFinal)) {
					case 10: {
						display.osdScreen.newFrame();
						break;
					}
					case 12: {
						String status = "<html><B>"
								+ LanbeTo.getMessage("messageStatus.dsj.graphError")
								+ ": </B>" + String.valueOf(peFinal.getNewValue()) + "</html>";
						// The error text includes the event's new value, converted with
						// String.valueOf so a null value prints as "null".
						setStatusLine(status, false);
						display.osdScreen.setStreamStatus(OSDStatus.NO_CONNECT, false);
						break;
					}
					case 9: {
						display.osdScreen.stopGraphAndSource(OSDStatus.NO_STATUS, true);
						break;
					}
					case 17: {
						// For example, with buffered false and an event value of 40, the line
						// reads the buffering message followed by ": 40%".
						if (buffered)
							setStatusLine(
									LanbeTo.getMessage("messageStatus.dsj.bufferUnderrun"),
									true);
						else
							setStatusLine(
									LanbeTo.getMessage("messageStatus.dsj.buffering") + ": "
											+ DSJUtils.getEventValue_int(peFinal) + "%", false);

						display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						// Cleared on every type 17, so only the first one after a completed buffer
						// reports an underrun.
						buffered = false;
						break;
					}
					case 18: {
						setStatusLine(
								LanbeTo.getMessage("messageStatus.dsj.bufferComplete"), true);

						display.osdScreen.setStreamStatus(OSDStatus.PLAYING, false);
						buffered = true;
						break;
					}
					case 150: {
						// source state changed
						int srcState = DSJUtils.getEventValue_int(peFinal);

						// The source state value picks a message key and an OSD status;
						// unrecognised values use the last else branch.
						if (srcState == 8) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.playing")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.PLAYING, false);
						} else if (srcState == 1) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.connect")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 2) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.connected")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 11) {
							setStatusLine(
									"<html><B>" + LanbeTo.getMessage("messageStatus.dsj.done")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.NO_STATUS, true);
						} else if (srcState == -1) {
							setStatusLine(
									"<html><B>" + LanbeTo.getMessage("messageStatus.dsj.eos")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.NO_STATUS, true);
						} else if (srcState == 6) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.formatRead")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 4) {
							setStatusLine("<html><B>"
									+ LanbeTo.getMessage("messageStatus.dsj.setup")
									+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 5) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.streamsRead")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 3) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.tcpRollover")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 10) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.seeking")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else if (srcState == 12) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.closed")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.NO_STATUS, true);
							// The streamPlayer field is read again under its own lock before use;
							// notify wakes one thread waiting on that monitor, if there is one.
							if (display.streamPlayer != null
									&& display.streamPlayer.isPreflight()) {
								synchronized (display.streamPlayer) {
									if (display.streamPlayer != null) {
										display.streamPlayer.setStreamClosed();
										display.streamPlayer.notify();
									}
								}
							}
						} else if (srcState == 13) {
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.redirect")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						} else {
							// Unlike the other branches, this one shows the raw state number
							// instead of the item name.
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.sourceStateChanged")
											+ ": </B>" + srcState + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.NO_STATUS, true);

						}
						break;
					}
					case 152: {
						// The event value is cast to a String array, and only its element at index
						// 3 is printed.
						String[] res = ((String[]) DSJUtils.getEventValue(peFinal));
						System.out.println(res[3]);
						break;
					}
					case 149: {
						// bandwidth info
						if (display.streamPlayer != null && display.streamPlayer.isPreflight()) {
							synchronized (display.streamPlayer) {
								if (display.streamPlayer != null) {
									display.streamPlayer.setBandwidthInfoDetected();
									display.streamPlayer.notify();
								}
							}

							// Only the first substream is used: its source has selectBandwidth(-1)
							// applied, and its options fill the window.
							Source.SubstreamInfo[] ssi = (Source.SubstreamInfo[]) DSJUtils
									.getEventValue(peFinal);

							((HTTPStreamingSource) ssi[0].getSource()).selectBandwidth(-1);

							String[] bandwidthsNames = new String[ssi[0].getBandwidthOptions().length];
							String[] bandwidths = new String[ssi[0].getBandwidthOptions().length];
							for (int i = 0; i < ssi[0].getBandwidthOptions().length; i++) {
								// Each option is divided by 8 and then by 1024 for its label; for
								// example, 1048576 becomes "128.0 kbps".
								bandwidthsNames[i] = String.format("%.1f kbps",
										((float) ssi[0].getBandwidthOptions()[i] / 8.0f / 1024.0f));
								// The raw value at the same index is kept, so entry i of both
								// arrays describes the same option.
								bandwidths[i] = ssi[0].getBandwidthOptions()[i] + "";
							}

							// The window opens only if at least one bandwidth option exists.
							if (bandwidthsNames.length > 0) {
								display.showBandwidthWindow(bandwidthsNames, bandwidths);
							}
							setStatusLine(
									"<html><B>"
											+ LanbeTo
													.getMessage("messageStatus.dsj.bandwidthInfo")
											+ ": </B>" + xbmcPlayName + "</html>", true);

							display.osdScreen.setStreamStatus(OSDStatus.CONNECTING, false);
						}
						break;
					}
					default: {
						break;
					}
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Sets text to status label.
	 * 
	 * @param message
	 *            Text that should appear in the status label.
	 * @param rapid
	 *            If true status message will change quickly to the new text
	 */
	private void setStatusLine(final String message, final boolean rapid) {
		// Called from the handler above, this queues another task, so the text changes after the
		// current event task ends, later than the osdScreen calls made in the same branch.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				display.lanbeTo.statusLine.setText(message, rapid);
			}
		});
	}
}

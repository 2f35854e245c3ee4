// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class decodes the library's events. The stand-in decodes the events its own
// sources and graphs fire (see below) and turns an int into its four characters.
package de.humatic.dsj;

import java.beans.PropertyChangeEvent;

/**
 * Helpers for the events of sources and graphs. An event is a PropertyChangeEvent whose old value
 * is the event type (an Integer) and whose new value is the event's value: an Integer (e.g. the
 * source state of event 150, the percentage of event 17), an array (event 149) or a message
 * (event 12). Values are never changed after the event is fired.
 */
public final class DSJUtils {

	private DSJUtils() {
	}

	/**
	 * @param pe the event
	 * @return the event type, -1 if the event is not one of a source or graph
	 */
	public static int getEventType(PropertyChangeEvent pe) {
		return pe.getOldValue() instanceof Number ? ((Number) pe.getOldValue()).intValue() : -1;
	}

	/**
	 * @param pe the event
	 * @return the event's value
	 */
	public static Object getEventValue(PropertyChangeEvent pe) {
		return pe.getNewValue();
	}

	/**
	 * @param pe the event
	 * @return the event's value as int, 0 if it is not a number
	 */
	public static int getEventValue_int(PropertyChangeEvent pe) {
		return pe.getNewValue() instanceof Number ? ((Number) pe.getNewValue()).intValue() : 0;
	}

	/**
	 * Turns an int into the four characters of its bytes, highest byte first, e.g. 0x656E6700
	 * gives "eng" followed by the character 0.
	 *
	 * @param value the int
	 * @return four characters
	 */
	public static String toFCC_BE(int value) {
		char[] c = new char[4];
		for (int i = 0; i < 4; i++) {
			c[i] = (char) ((value >>> (24 - 8 * i)) & 0xFF);
		}
		return new String(c);
	}
}

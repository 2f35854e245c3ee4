/*
 * Holds one programme's title, start and stop times, description and category, each null until
 * set.
 */
package xmltv;

import java.util.GregorianCalendar;

public class EPGProgramme {
	public String title = null;

	public GregorianCalendar start = null;

	public GregorianCalendar stop = null;

	public String description = null;

	public String category = null;

}

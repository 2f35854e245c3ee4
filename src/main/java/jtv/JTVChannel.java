/*
 * Holds one channel of a JTV guide as two raw byte arrays: NDX holds timed records and PDT holds
 * titles. parseProgramme turns them into JTVProgramme entries. While either array is missing it
 * returns true without doing any work, so the two halves can be set in any order.
 */
package jtv;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JTVChannel {
	/*
	 * Id
	 */
	public String id						= null;
	/*
	 * Channel name
	 */
	public String channelName				= null;
	/*
	 * Programme
	 */
	public JTVProgramme programme[]			= null;
	/*
	 * PDT file
	 */
	public byte[] pdt						= null;
	/*
	 * NDX file
	 */
	public byte[] ndx						= null;
	/*
	 * Date formatter
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public boolean equals(JTVChannel jtvChannel) {
		return (channelName == null ? (jtvChannel.channelName == null) : channelName.equals(jtvChannel.channelName));
	}
	
	public boolean parseProgramme(String encoding) {
		if ((pdt == null) || (ndx == null)) return true;
		
		if (ndx.length < 2) return true;
		
		// The first two bytes are a little-endian record count: bytes 0x03, 0x01 give 3 + 256 =
		// 259 slots.
		int programmesQnt = ((ndx[0] & 0x00FF) | ((ndx[1] & 0x00FF) << 8));
		programme = new JTVProgramme[programmesQnt];
		
		int i = 4, j = 0;
		// Records begin at byte 4 and sit 12 bytes apart; each read uses an 8-byte little-endian
		// timestamp followed by a 2-byte PDT offset.
		while ((i + 10 <= ndx.length) && (j < programmesQnt)) {
			programme[j] = new JTVProgramme();
			
			// GetStartTime
			long filetime = (ndx[i] & 0x00000000000000FFL) |
							((ndx[i + 1] & 0x00000000000000FFL) << 8) |
							((ndx[i + 2] & 0x00000000000000FFL) << 16) |
							((ndx[i + 3] & 0x00000000000000FFL) << 24) |
							((ndx[i + 4] & 0x00000000000000FFL) << 32) |
							((ndx[i + 5] & 0x00000000000000FFL) << 40) |
							((ndx[i + 6] & 0x00000000000000FFL) << 48) |
							((ndx[i + 7] & 0x00000000000000FFL) << 56);
			
			// Shifts the timestamp by a fixed offset and divides by 10000 to get the milliseconds
			// that Date expects; the formatter then applies the JVM default time zone.
			long javatime = (filetime - 116444736000000000L) / 10000L;
			Date date = new Date(javatime);
			programme[j].start = dateFormatter.format(date);
			// Each programme stops where the next one starts, so the last one keeps a null stop.
			if (j > 0) programme[j - 1].stop = programme[j].start;
			
			// GetTitle
			int pdtOffset = ((ndx[i + 8] & 0x00FF) | ((ndx[i + 9] & 0x00FF) << 8));
			// An offset or title length that runs past the end of PDT fails the whole parse.
			if (pdtOffset + 2 > pdt.length) return false;
			int titleLen = ((pdt[pdtOffset] & 0x00FF) | ((pdt[pdtOffset + 1] << 8) & 0xFF00));
			if (pdtOffset + 2 + titleLen > pdt.length) return false;

			String title = null;
	
			try {
				title = new String(pdt, pdtOffset + 2, titleLen, encoding);
				programme[j].title = title;
			} catch (Exception e) {
				return false;
			}
			
			i += 12; j++;
		}
		
		return true;
	}
}

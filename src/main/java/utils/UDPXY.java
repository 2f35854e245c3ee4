package utils;

/**
 * Rewrites multicast URLs for a udpxy proxy server
 */
public class UDPXY {

	/**
	 * Formats a channel URL for the udpxy server.
	 * With a server set, udp://@239.1.1.1:1234 becomes http://server:port/udp/239.1.1.1:1234
	 * (rtp:// the same way with /rtp/). Without a server, or for any other URL, the URL is
	 * returned unchanged.
	 * @param line2 channel URL
	 * @param udpxyServer "address:port" of the udpxy server or null
	 * @return URL to play
	 */
	public static String formatURL(String line2, String udpxyServer) {
		if (line2 == null || udpxyServer == null || udpxyServer.length() == 0) {
			return line2;
		}
		// Trimmed only when the URL is rewritten; returned URLs keep their whitespace.
		String url = line2.trim();
		// The lower-case copy is used only to test the scheme; the address keeps its case.
		String lower = url.toLowerCase();
		String type;
		if (lower.startsWith("udp://")) {
			type = "udp";
		} else if (lower.startsWith("rtp://")) {
			type = "rtp";
		} else {
			return line2;
		}
		String addr = url.substring(6);
		if (addr.startsWith("@")) {
			addr = addr.substring(1);
		}
		return "http://" + udpxyServer + "/" + type + "/" + addr;
	}
	
}

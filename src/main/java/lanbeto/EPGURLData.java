/*
 * Settings of one EPG source, read by the downloader, reloader and saver.
 */
package lanbeto;

public class EPGURLData
	{
	String shortName = null;
	String url = null;
	boolean jtv = false;
	String fileEncoding = null;
	String dataEncoding = null;
	}

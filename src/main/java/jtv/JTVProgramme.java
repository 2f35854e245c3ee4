package jtv;

/**
 * A single EPG entry. Its fields stay null until they are parsed.
 */
public class JTVProgramme {
	/*
	 * Program title
	 */
	public String title	= null;
	/*
	 * Start time (yyyyMMddHHmmss string)
	 */
	public String start	= null;
	/*
	 * Stop time (yyyyMMddHHmmss string)
	 */
	public String stop	= null;
}

// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real interface gives the MPEG programs of a source. In the stand-in the network sources
// give the programs parsed from the transport stream bytes they received.
package de.humatic.dsj.util;

/**
 * A source of an MPEG transport stream.
 */
public interface MPEGSource {

	/**
	 * @return the programs of the stream, null if none is known
	 */
	MPEGProgram[] getPrograms();
}

// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real interface describes one program of a transport stream. In the stand-in it is
// filled from the program map table received.
package de.humatic.dsj.util;

/**
 * One program of an MPEG transport stream.
 */
public interface MPEGProgram {

	/**
	 * @return row 0: the elementary stream PIDs, row 1: the stream type at the same index
	 */
	int[][] getStreams();

	/**
	 * @param pid elementary stream PID
	 * @return row 0: descriptor tags, row 1: their values (for tag 10, the ISO 639 language code
	 *         in the three high bytes and the audio type in the low byte); null for an unknown PID
	 */
	int[][] getDescriptors(int pid);
}

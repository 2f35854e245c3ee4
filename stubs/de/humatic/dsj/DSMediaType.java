// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class describes the media type of a stream. The stand-in only holds the major
// type (1 = audio); it demuxes nothing, so no stream ever gets one.
package de.humatic.dsj;

/**
 * Media type of a stream.
 */
public class DSMediaType {

	private final int majorType;

	DSMediaType(int majorType) {
		this.majorType = majorType;
	}

	/**
	 * @return the major type, 1 for audio
	 */
	public int getMajorType() {
		return majorType;
	}
}

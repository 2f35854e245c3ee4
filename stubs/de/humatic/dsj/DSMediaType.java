// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class describes the media type of a stream. The stand-in demuxes nothing, so no
// stream ever gets one; only the type is given.
package de.humatic.dsj;

/**
 * Media type of a stream.
 */
public abstract class DSMediaType {

	/**
	 * @return the major type, 1 for audio
	 */
	public abstract int getMajorType();
}

// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real interface selects streams of a DirectShow splitter. The stand-in has no splitter,
// so nothing implements it; only the type is given.
package de.humatic.dsj.com;

import de.humatic.dsj.DSMediaType;

/**
 * Stream selection of a splitter.
 */
public interface IAMStreamSelect {

	/**
	 * @return number of streams
	 */
	int getStreamCount();

	/**
	 * @param index stream index
	 * @return media type of the stream
	 */
	DSMediaType getStreamMediaType(int index);

	/**
	 * @param index stream index
	 * @return stream info; index 2 is the language id
	 */
	int[] getStreamInfo(int index);

	/**
	 * @param index stream index
	 * @param flags 1 to enable the stream (and disable the others of its group)
	 */
	void enable(int index, int flags);
}

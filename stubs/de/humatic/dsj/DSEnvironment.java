// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class loads the native library and registers the licence. The stand-in loads
// nothing native and has no licence: both calls do nothing.
package de.humatic.dsj;

/**
 * Environment of the media library.
 */
public final class DSEnvironment {

	private DSEnvironment() {
	}

	/**
	 * Nothing native is loaded by the stand-in, so the path is not used.
	 *
	 * @param path folder of the native library
	 */
	public static void setDLLPath(String path) {
	}

	/**
	 * Does nothing. The stand-in has no locked or unlocked state: it does not store, compare or
	 * derive anything from the arguments, and accepts no key.
	 *
	 * @param licensee licensee name
	 * @param key1 licence key part
	 * @param key2 licence key part
	 * @param key3 licence key part
	 */
	public static void unlockDLL(String licensee, long key1, long key2, long key3) {
	}
}

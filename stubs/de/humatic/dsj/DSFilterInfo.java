// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class describes a DirectShow filter found in a DLL. The stand-in keeps nothing of
// the DLL path and class id it is given; it loads and checks nothing.
package de.humatic.dsj;

/**
 * Description of a filter to put into a graph.
 */
public class DSFilterInfo {

	DSFilterInfo() {
	}

	/**
	 * Describes the filter with the class id in the given DLL. Nothing is loaded.
	 *
	 * @param dllPath path of the filter DLL
	 * @param clsid class id of the filter
	 * @return the description
	 */
	public static DSFilterInfo filterInfoForDll(String dllPath, String clsid) {
		return new DSFilterInfo();
	}
}

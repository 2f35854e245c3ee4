// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class asks DirectShow objects for COM interfaces. There is no COM here and the
// stand-in splits no file into streams, so no interface is ever found.
package de.humatic.dsj.com;

import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFiltergraph;

/**
 * Access to COM interfaces of graph objects.
 */
public final class COMFactory {

	private COMFactory() {
	}

	/**
	 * @param graph the graph
	 * @param filter the filter asked
	 * @param iid id of the interface
	 * @return the interface; always null, as the stand-in has none
	 */
	public static Object queryInterface(DSFiltergraph graph, DSFilter filter, String iid) {
		return null;
	}
}

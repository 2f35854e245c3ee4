// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class is a DirectShow filter in a graph. The stand-in renders nothing; as a source
// it opens only a readable file and hands it to its graph for the duration.
package de.humatic.dsj;

import java.io.File;

/**
 * A filter in a graph.
 */
public class DSFilter {

	private final DSFiltergraph graph;

	DSFilter(DSFiltergraph graph) {
		this.graph = graph;
	}

	/**
	 * Sets a parameter of the filter. "src" is the file to read: it must be a readable file.
	 *
	 * @param name parameter name
	 * @param value parameter value
	 */
	public void setParameter(String name, String value) {
		if ("src".equals(name)) {
			File file = new File(value);
			if (!file.isFile() || !file.canRead()) {
				throw new IllegalArgumentException("cannot read " + value);
			}
			if (graph instanceof DSGraph) {
				((DSGraph) graph).setSourceFile(file);
			}
		}
	}

	/**
	 * @param direction 0 for an output pin
	 * @param index index of the pin
	 * @return the pin
	 */
	public DSPin getPin(int direction, int index) {
		return new DSPin();
	}

	/**
	 * Nothing is rendered by the stand-in.
	 *
	 * @param pin the pin
	 */
	public void renderPin(DSPin pin) {
	}

	/**
	 * A pin of a filter.
	 */
	public static final class DSPin {
		DSPin() {
		}
	}
}

// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class is a network source feeding a DirectShow graph that decodes and renders.
// The stand-in renders and decodes nothing: it really connects (see the subclasses), reads the
// program tables (PAT/PMT) of the transport stream bytes it receives, and its graph keeps a play
// clock and fires the status events while data flows.
package de.humatic.dsj.src;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import de.humatic.dsj.DSFilterInfo;
import de.humatic.dsj.DSFiltergraph;
import de.humatic.dsj.util.MPEGProgram;

/**
 * A network source. Events go to the listener as described in DSJUtils: 150 with the source state
 * (1 connecting, 2 connected, 4 graph set up, 8 playing, 13 redirected, -1 end of stream), 18 when
 * data flows into the graph, 17 with 0 when it stops for the connection timeout, 9 when the
 * stream has ended, 12 with the message of a read error.
 */
public abstract class Source {

	/**
	 * Connection timeout in ms of all sources, set by TSNetworkSource.setConnectionTimeout.
	 */
	static int connectionTimeout = 5000;

	private final PropertyChangeListener listener;

	volatile boolean closed = false;
	/**
	 * Thread reading the stream once connected; set by the subclass.
	 */
	volatile Thread reader = null;

	/**
	 * Graph fed by this source, null until createGraph.
	 */
	private volatile NetGraph graph = null;
	/**
	 * True while data flows into the graph (reader thread only).
	 */
	private boolean flowing = false;
	/**
	 * System.currentTimeMillis() of the last data received.
	 */
	volatile long lastData = 0;

	/**
	 * Lock of the program table state below.
	 */
	private final Object psi = new Object();
	private final byte[] packet = new byte[188];
	private int packetFill = 0;
	private final HashMap<Integer, ByteArrayOutputStream> sections = new HashMap<Integer, ByteArrayOutputStream>();
	/**
	 * PMT PID of each program of the PAT, in PAT order; the program, or null until its PMT came.
	 */
	private final LinkedHashMap<Integer, Program> programs = new LinkedHashMap<Integer, Program>();
	private boolean patRead = false;

	Source(PropertyChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Gives an event to the listener.
	 *
	 * @param type event type
	 * @param value event value
	 */
	void fire(int type, Object value) {
		if (listener != null) {
			listener.propertyChange(new PropertyChangeEvent(this, "dsj", Integer.valueOf(type), value));
		}
	}

	/**
	 * Closes the connection. Fires no event; closing twice does nothing.
	 *
	 * @param wait true to wait (up to a second) for the reading thread to end
	 */
	public void closeSource(boolean wait) {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		release();
		Thread t = reader;
		if (wait && t != null && t != Thread.currentThread()) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Closes the socket or connection of the subclass.
	 */
	abstract void release();

	/**
	 * Creates the graph fed by this source. Nothing is decoded: the graph's clock runs, and it
	 * plays (event 150 with 8) as soon as data flows. Disposing of the graph closes the source.
	 *
	 * @param flags graph flags (the stand-in has no options)
	 * @param videoDecoder video decoder, may be null
	 * @param audioDecoder audio decoder, may be null
	 * @return the graph
	 */
	public DSFiltergraph createGraph(int flags, DSFilterInfo videoDecoder, DSFilterInfo audioDecoder) {
		if (closed) {
			throw new IllegalStateException("source closed");
		}
		NetGraph g = new NetGraph(flags);
		g.play();
		fire(150, Integer.valueOf(4));
		graph = g;
		return g;
	}

	/**
	 * Starts the thread that reads the stream.
	 *
	 * @param body what the thread does
	 * @param name name of the thread
	 */
	void startReader(Runnable body, String name) {
		Thread t = new Thread(body, name);
		t.setDaemon(true);
		reader = t;
		t.start();
	}

	/**
	 * Called for data received: the first data after the graph is made (or after a stall) makes
	 * it play.
	 */
	void dataArrived() {
		lastData = System.currentTimeMillis();
		if (graph != null && !flowing && !closed) {
			flowing = true;
			fire(18, null);
			fire(150, Integer.valueOf(8));
		}
	}

	/**
	 * Called when no data came for the connection timeout.
	 */
	void stalled() {
		if (graph != null && flowing && !closed) {
			flowing = false;
			fire(17, Integer.valueOf(0));
		}
	}

	/**
	 * Called when the stream ends while open.
	 */
	void ended() {
		if (closed) {
			return;
		}
		fire(150, Integer.valueOf(-1));
		if (graph != null) {
			fire(9, null);
		}
		closeSource(false);
	}

	/**
	 * Called when reading fails while open.
	 *
	 * @param e the error
	 */
	void failed(IOException e) {
		if (closed) {
			return;
		}
		fire(12, String.valueOf(e.getMessage()));
		closeSource(false);
	}

	/**
	 * Sends a GET request and checks that it is answered with 2xx, before the deadline.
	 *
	 * @param url the URL
	 * @param deadline System.currentTimeMillis() by which the answer must come
	 * @param connecting true while connecting: a redirect is then reported (event 150 with 13)
	 * @return the connection, its body not read yet
	 * @throws IOException no answer in time, or not 2xx
	 */
	HttpURLConnection open(URL url, long deadline, boolean connecting) throws IOException {
		int left = (int) (deadline - System.currentTimeMillis());
		if (left <= 0) {
			throw new SocketTimeoutException("no answer from " + url + " in " + connectionTimeout + " ms");
		}
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setConnectTimeout(left);
		c.setReadTimeout(left);
		int code;
		try {
			code = c.getResponseCode();
		} catch (IOException e) {
			c.disconnect();
			throw e;
		}
		if (code < 200 || code > 299) {
			c.disconnect();
			throw new IOException("HTTP " + code + " from " + url);
		}
		if (connecting && !c.getURL().toString().equals(url.toString())) {
			fire(150, Integer.valueOf(13));
		}
		return c;
	}

	/**
	 * Reads transport stream bytes for the program tables. Packets start with 0x47; bytes before
	 * a packet start are skipped. Stops once the PAT and all its PMTs are read.
	 *
	 * @param b bytes
	 * @param off start
	 * @param len count
	 */
	void feed(byte[] b, int off, int len) {
		synchronized (psi) {
			if (isPSIComplete()) {
				return;
			}
			for (int i = off; i < off + len; i++) {
				if (packetFill == 0 && b[i] != 0x47) {
					continue;
				}
				packet[packetFill++] = b[i];
				if (packetFill == 188) {
					packetFill = 0;
					readPacket();
				}
			}
			if (isPSIComplete()) {
				psi.notifyAll();
			}
		}
	}

	private boolean isPSIComplete() {
		return patRead && !programs.containsValue(null);
	}

	private void readPacket() {
		int pid = ((packet[1] & 0x1F) << 8) | (packet[2] & 0xFF);
		if (pid != 0 && !programs.containsKey(pid)) {
			return;
		}
		int adaptation = (packet[3] >> 4) & 3;
		if (adaptation == 0 || adaptation == 2) {
			// no payload
			return;
		}
		int pos = adaptation == 3 ? 5 + (packet[4] & 0xFF) : 4;
		ByteArrayOutputStream section = sections.get(pid);
		if ((packet[1] & 0x40) != 0) {
			// a section starts after the pointer field
			if (pos < 188) {
				pos += 1 + (packet[pos] & 0xFF);
			}
			section = new ByteArrayOutputStream();
			sections.put(pid, section);
		}
		if (section == null || pos >= 188) {
			return;
		}
		section.write(packet, pos, 188 - pos);
		byte[] s = section.toByteArray();
		if (s.length >= 3) {
			int length = 3 + (((s[1] & 0x0F) << 8) | (s[2] & 0xFF));
			if (s.length >= length) {
				sections.remove(pid);
				// the last 4 bytes are the CRC
				if (pid == 0) {
					readPAT(s, length - 4);
				} else {
					readPMT(pid, s, length - 4);
				}
			}
		}
	}

	private void readPAT(byte[] s, int end) {
		if (s[0] != 0x00) {
			return;
		}
		for (int i = 8; i + 4 <= end; i += 4) {
			int number = ((s[i] & 0xFF) << 8) | (s[i + 1] & 0xFF);
			int pmtPid = ((s[i + 2] & 0x1F) << 8) | (s[i + 3] & 0xFF);
			if (number != 0 && !programs.containsKey(pmtPid)) {
				programs.put(pmtPid, null);
			}
		}
		patRead = true;
	}

	private void readPMT(int pmtPid, byte[] s, int end) {
		if (s[0] != 0x02 || end < 12) {
			return;
		}
		ArrayList<int[]> streams = new ArrayList<int[]>();
		HashMap<Integer, int[][]> descriptors = new HashMap<Integer, int[][]>();
		int i = 12 + (((s[10] & 0x0F) << 8) | (s[11] & 0xFF));
		while (i + 5 <= end) {
			int type = s[i] & 0xFF;
			int pid = ((s[i + 1] & 0x1F) << 8) | (s[i + 2] & 0xFF);
			int esEnd = Math.min(end, i + 5 + (((s[i + 3] & 0x0F) << 8) | (s[i + 4] & 0xFF)));
			ArrayList<int[]> tags = new ArrayList<int[]>();
			for (int d = i + 5; d + 2 <= esEnd; d += 2 + (s[d + 1] & 0xFF)) {
				// the value is the first (up to) 4 data bytes, e.g. for tag 10 the
				// language code and the audio type
				int value = 0;
				for (int k = 0; k < 4 && k < (s[d + 1] & 0xFF) && d + 2 + k < esEnd; k++) {
					value = (value << 8) | (s[d + 2 + k] & 0xFF);
				}
				tags.add(new int[] {s[d] & 0xFF, value});
			}
			int[][] dtd = new int[2][tags.size()];
			for (int k = 0; k < tags.size(); k++) {
				dtd[0][k] = tags.get(k)[0];
				dtd[1][k] = tags.get(k)[1];
			}
			streams.add(new int[] {pid, type});
			descriptors.put(pid, dtd);
			i = esEnd;
		}
		int[][] st = new int[2][streams.size()];
		for (int k = 0; k < streams.size(); k++) {
			st[0][k] = streams.get(k)[0];
			st[1][k] = streams.get(k)[1];
		}
		programs.put(pmtPid, new Program(st, descriptors));
	}

	/**
	 * Gives the programs read so far, waiting up to a second for the PAT and its PMTs.
	 *
	 * @return the programs, null if none was read
	 */
	MPEGProgram[] programs() {
		synchronized (psi) {
			long end = System.currentTimeMillis() + 1000;
			long left;
			while (!isPSIComplete() && !closed && (left = end - System.currentTimeMillis()) > 0) {
				try {
					psi.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			ArrayList<MPEGProgram> list = new ArrayList<MPEGProgram>();
			for (Program p : programs.values()) {
				if (p != null) {
					list.add(p);
				}
			}
			return list.size() == 0 ? null : list.toArray(new MPEGProgram[list.size()]);
		}
	}

	/**
	 * One program as read from its PMT.
	 */
	private static class Program implements MPEGProgram {
		private final int[][] streams;
		private final HashMap<Integer, int[][]> descriptors;

		Program(int[][] streams, HashMap<Integer, int[][]> descriptors) {
			this.streams = streams;
			this.descriptors = descriptors;
		}

		public int[][] getStreams() {
			return streams;
		}

		public int[][] getDescriptors(int pid) {
			return descriptors.get(pid);
		}
	}

	/**
	 * The graph of a network source: it plays while data flows, and disposing of it closes the
	 * source.
	 */
	private class NetGraph extends DSFiltergraph {
		NetGraph(int flags) {
			super(flags, listener);
		}

		public void dispose() {
			super.dispose();
			closeSource(true);
		}
	}

	/**
	 * Substreams of a source, here the variants of an HLS master playlist.
	 */
	public static class SubstreamInfo {
		private final Source source;
		private final int[] bandwidthOptions;

		SubstreamInfo(Source source, int[] bandwidthOptions) {
			this.source = source;
			this.bandwidthOptions = bandwidthOptions.clone();
		}

		/**
		 * @return the source the substreams belong to
		 */
		public Source getSource() {
			return source;
		}

		/**
		 * @return the BANDWIDTH of each variant (bit/s), in playlist order
		 */
		public int[] getBandwidthOptions() {
			return bandwidthOptions.clone();
		}
	}
}

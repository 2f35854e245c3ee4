// Stand-in for the commercial, Windows-only DirectShow-for-Java media library, which cannot be had
// here. The real class receives an MPEG transport stream over UDP or HTTP for a DirectShow graph.
// The stand-in decodes nothing, but really connects: a udp:// source must receive a datagram and
// an http:// source must get a 2xx answer and a body byte within the connection timeout, else
// the constructor throws. It then keeps reading, and parses the program tables of what it gets.
package de.humatic.dsj.src;

import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;

import de.humatic.dsj.util.MPEGProgram;
import de.humatic.dsj.util.MPEGSource;

/**
 * Transport stream from a UDP group or port, or from an HTTP URL.
 */
public class TSNetworkSource extends Source implements MPEGSource {

	private DatagramSocket socket = null;

	/**
	 * Receives the stream sent to a UDP address: a multicast group is joined on every network
	 * interface that is up and takes it (loopback included); another address is received on the
	 * port.
	 *
	 * @param addr group or address
	 * @param port port
	 * @param flags source flags (the stand-in has no options)
	 * @param listener gets the events
	 * @throws IOException no datagram within the connection timeout, or the group or port
	 *             cannot be used
	 */
	public TSNetworkSource(String addr, int port, int flags, PropertyChangeListener listener) throws IOException {
		super(listener);
		final String name = "udp://@" + addr + ":" + port;
		fire(150, Integer.valueOf(1));

		InetAddress address = InetAddress.getByName(addr);
		if (address.isMulticastAddress()) {
			MulticastSocket ms = new MulticastSocket(port);
			socket = ms;
			int joined = 0;
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				try {
					if (ni.isUp()) {
						ms.joinGroup(new InetSocketAddress(address, port), ni);
						joined++;
					}
				} catch (IOException e) {
				}
			}
			if (joined == 0) {
				ms.close();
				throw new IOException("cannot join " + name);
			}
		} else {
			socket = new DatagramSocket(port);
		}

		final DatagramPacket dp = new DatagramPacket(new byte[65536], 65536);
		try {
			socket.setSoTimeout(connectionTimeout);
			socket.receive(dp);
		} catch (IOException e) {
			socket.close();
			throw new IOException("no data from " + name + " in " + connectionTimeout + " ms", e);
		}
		readDatagram(dp);
		fire(150, Integer.valueOf(2));

		startReader(new Runnable() {
			public void run() {
				while (!closed) {
					try {
						socket.receive(dp);
						readDatagram(dp);
					} catch (SocketTimeoutException e) {
						stalled();
					} catch (IOException e) {
						failed(e);
					}
				}
			}
		}, name);
	}

	/**
	 * Receives the stream of an HTTP URL.
	 *
	 * @param url the URL
	 * @param flags source flags (the stand-in has no options)
	 * @param listener gets the events
	 * @throws IOException no 2xx answer with a body byte within the connection timeout
	 */
	public TSNetworkSource(URL url, int flags, PropertyChangeListener listener) throws IOException {
		super(listener);
		fire(150, Integer.valueOf(1));

		final HttpURLConnection connection = open(url, System.currentTimeMillis() + connectionTimeout, true);
		final byte[] buf = new byte[65536];
		final InputStream in;
		int n;
		try {
			in = connection.getInputStream();
			n = in.read(buf);
		} catch (IOException e) {
			connection.disconnect();
			throw e;
		}
		if (n <= 0) {
			connection.disconnect();
			throw new IOException("no data from " + url);
		}
		feed(buf, 0, n);
		dataArrived();
		fire(150, Integer.valueOf(2));

		// the connection is closed by the reading thread: closing it from another thread would
		// wait for the read in progress
		startReader(new Runnable() {
			public void run() {
				while (!closed) {
					try {
						int n = in.read(buf);
						if (n < 0) {
							ended();
						} else {
							feed(buf, 0, n);
							dataArrived();
						}
					} catch (SocketTimeoutException e) {
						stalled();
					} catch (IOException e) {
						failed(e);
					}
				}
				connection.disconnect();
			}
		}, url.toString());
	}

	/**
	 * Takes the transport stream out of a datagram, after an RTP header if there is one.
	 */
	private void readDatagram(DatagramPacket dp) {
		byte[] b = dp.getData();
		int len = dp.getLength();
		int off = 0;
		if (len > 12 && (b[0] & 0xC0) == 0x80) {
			int header = 12 + 4 * (b[0] & 0x0F);
			if ((b[0] & 0x10) != 0 && header + 4 <= len) {
				header += 4 + 4 * (((b[header + 2] & 0xFF) << 8) | (b[header + 3] & 0xFF));
			}
			if (header < len && b[header] == 0x47) {
				off = header;
			}
		}
		feed(b, off, len - off);
		dataArrived();
	}

	void release() {
		if (socket != null) {
			socket.close();
		}
	}

	/**
	 * Sets the connection timeout of all sources. 0 or less gives 5 seconds.
	 *
	 * @param ms timeout in ms
	 */
	public static void setConnectionTimeout(int ms) {
		connectionTimeout = ms > 0 ? ms : 5000;
	}

	/**
	 * Nothing is decoded by the stand-in, so there is no audio stream to choose and the index is
	 * not used.
	 *
	 * @param index index of the audio stream to decode
	 */
	public static void setAudioStreamIndex(int index) {
	}

	public MPEGProgram[] getPrograms() {
		return programs();
	}
}

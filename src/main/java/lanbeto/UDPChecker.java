package lanbeto;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * <p>
 * This class checks a UDP multicast stream
 * by trying to receive one packet from it.
 */
public class UDPChecker extends Thread {
	private byte[] buffer = new byte[4096];
	private MulticastSocket mSocket;
	private DatagramPacket packet;
	int port;
	InetAddress ia;

	/**
	 * Create a UDP checker object and join the multicast group.
	 *
	 * @param url                  stream address in the form [...@]host:port
	 */
	public UDPChecker(String url) {
		url = url.substring(url.indexOf("@") + 1);
		System.out.println(url);
		port = Integer.parseInt(url.substring(url.indexOf(":") + 1));
		String addr = url.substring(0, url.indexOf(":"));

		try {
			ia = InetAddress.getByName(addr);
			mSocket = new MulticastSocket(port);
			// receive() waits at most 3 seconds, then throws SocketTimeoutException, which run()
			// catches as an IOException.
			mSocket.setSoTimeout(3000);

			mSocket.joinGroup(ia);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		packet = new DatagramPacket(buffer, buffer.length);
	}

	/**
	 * Main method to implement in a thread mode.
	 */
	public void run() {
		try {
			mSocket.receive(packet);
			System.out.println("Succeded!");
			System.out.println(packet.getLength());
			// The buffer is 4096 bytes, so indices 0 to 4 are always valid, even for a shorter
			// packet.
			System.out.println(packet.getData()[0] + " " + packet.getData()[1] + " " + packet.getData()[2] + " " + packet.getData()[3] + " " + packet.getData()[4]);
			mSocket.leaveGroup(ia);
		} catch (IOException e) {
			System.err.println("Failed to receive packet");
		}
		// Closing also leaves the group when no packet came.
		mSocket.close();
	}
}

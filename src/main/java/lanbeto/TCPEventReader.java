package lanbeto;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.UnknownHostException;

import javax.swing.SwingUtilities;

/**
 * <p>
 * This class incapsulate a TCP event reader.
 * Event is performed in an inner class using SwingUtilities.invokeLater().
 */
public class TCPEventReader extends Thread {
	/**
	 * Currently open server socket.
	 */
	private ServerSocket serverSocket = null;
	/**
	 * Currently open I/O stream.
	 */
	private InputStream is = null;
	/**
	 * Instance of a main player container class.
	 */
	private LanbeTo lanbeTo = null;
	/**
	 * TCP event N, also used as the listening port.
	 */
	private int eventType = 0;

	/**
	 * Create and init a TCP event reader object.
	 *
	 * @param lanbeTo        instance of a main player container class
	 * @param eventType            TCP event N
	 */
	public TCPEventReader(LanbeTo lanbeTo, int eventType) {
		this.lanbeTo = lanbeTo;
		this.eventType = eventType;
	}

	/**
	 * Init TCP socket.
	 *
	 * @return                        false, if we fail
	 */
	private boolean initSocket() {
		try {
			// The event number doubles as the listening port. If the bind fails, run() returns and
			// no events are ever read.
			serverSocket = new ServerSocket(this.eventType);

			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();

			return false;
		} catch (IOException e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Main method to implement in a thread mode.
	 */
	public void run() {
		// Try to open socket.
		if (!initSocket())
			return;

		byte[] data = new byte[1024];

		while (true) {
			try {
				// Blocking event to wait new client connection.
				is = serverSocket.accept().getInputStream();
				try {
					// What the client sends is read into the buffer and then ignored. The
					// connection itself is the event.
					is.read(data);
				} finally {
					// Closing the stream closes the client's socket, also after a read error.
					is.close();
				}

				// Use swing.invokeLater method to make event.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The action runs on the event dispatch thread, one call per accepted
						// connection.
						lanbeTo.makeActionIfNotBusy(eventType);
					}
				});
			} catch (IOException e) {
				// An I/O error ends only this connection. The loop goes back to waiting for the
				// next one.
				System.err.println("Error reading socket.");
			}
		}
	}
}

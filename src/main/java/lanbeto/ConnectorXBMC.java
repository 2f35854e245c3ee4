package lanbeto;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.SwingUtilities;

/**
 * A thread that sends a single notification to XBMC's JSON-RPC port on localhost and reports the
 * result in the status line.
 */
public class ConnectorXBMC extends Thread {
	/*
	 * Socket for connect to XBMC
	 */
	private Socket socket 		= null;
	/*
	 * Print writer socket for XBMC API
	 */
	private PrintWriter pw		= null;
	/*
	 * Perfect player
	 */
	private LanbeTo lanbeTo = null;
	/*
	 * Information message
	 */
	private String message = null;

	/*
	 * Constructor connector for XBMC
	 */
	public ConnectorXBMC(LanbeTo lanbeTo, String message) {
		this.lanbeTo = lanbeTo;
		this.message = message;
	}

	/*
	 * Run in thread
	 */
	public void run() {
		try {
			/*
			 * Init socket for connect to XBMC
			 */
			socket = new Socket("localhost", 9090);
		
			// Escape the message for use inside a JSON string
			String jsonMessage = message == null ? null
					: message.replace("\\", "\\\\").replace("\"", "\\\"");
		
			// Init request
			String requestStr = 			
			"{\"jsonrpc\":\"2.0\",\"method\":\"GUI.ShowNotification\",\"params\":{\"title\":\"ProviderPVR\",\"message\":\"" +
				jsonMessage +
					"\"}}";
		
			// Send request to XBMC
			pw = new PrintWriter(socket.getOutputStream());
			// Closing the writer also closes the socket output stream.
			pw.println(requestStr); pw.close();
			
			// The status line is changed on the Swing event thread, because run() executes on this
			// worker thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					lanbeTo.statusLine.setText("<html><B>" +
					LanbeTo.getMessage("messageStatus.notificationWasSentToXBMC") +
						": </B>" + message + "</html>", false); 
				}
			});
		} catch (IOException e) {
			// Failures only go to stdout, and the status line is left as it was.
			System.out.println("Can't send notification message to XBMC.");
		}
	}
}

/*
 * Captures standard output and error, then starts two checkers. One listens on a group that gets a
 * single 7-byte datagram, and the other on a group that gets none. The test then reads their
 * printed reports.
 */
package lanbeto;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import org.junit.jupiter.api.Test;

/**
 * UDPChecker receives one packet from a multicast stream, and reports a silent one.
 */
public class UDPCheckerTest {

    @Test
    public void receivesOnePacketOfTheGroupAndReportsASilentOne() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // Autoflushing streams let the test read each report as soon as it is printed. The finally
        // block puts the real streams back.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            UDPChecker live = new UDPChecker("udp://@239.255.7.7:5599");
            UDPChecker silent = new UDPChecker("udp://@239.255.7.8:5598");
            live.start();
            silent.start();
            try (MulticastSocket sender = new MulticastSocket()) {
                // time-to-live 0: the datagram loops back and never leaves the host
                sender.setTimeToLive(0);
                byte[] data = {71, 1, 2, 3, 4, 5, 6};
                sender.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.255.7.7"), 5599));
            }
            live.join(2000);
            assertFalse(live.isAlive());
            // The live checker must end within 2 seconds and print the success line followed by 7,
            // which is the length of the datagram sent.
            assertTrue(out.toString().contains("Succeded!" + System.lineSeparator() + "7"), out.toString());
            // Allows up to 5 seconds for the silent checker to give up and write its failure to
            // the error stream.
            silent.join(5000);
            assertTrue(err.toString().contains("Failed to receive packet"), err.toString());
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
    }
}

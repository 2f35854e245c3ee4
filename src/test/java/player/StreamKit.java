package player;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import lanbeto.LanbeTo;
import lanbeto.TestApp;

/**
 * Test helpers for playing and checking channels: a program with channels of one provider, a UDP
 * sender on 127.0.0.1, a transport stream with its program tables.
 */
class StreamKit {

    static final Random RANDOM = new Random();

    /** A multicast group of its own for the test run. */
    static String group() {
        // Octets 3 and 4 are each in 1..250, so two groups of one run match with a chance of 1 in
        // 62500.
        return "239.255." + (1 + RANDOM.nextInt(250)) + "." + (1 + RANDOM.nextInt(250));
    }

    static int freePort() throws Exception {
        // The port is free only when it is read. The socket is closed, so another one can take it
        // before use.
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Starts the program with the channels of a provider playlist (name, URL, ...) and a connection
     * timeout of 2 seconds.
     */
    static LanbeTo start(File dir, String... channels) throws Exception {
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        // Name and URL pairs: an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < channels.length; i += 2)
            m3u.append("#EXTINF:-1,").append(channels[i]).append('\n').append(channels[i + 1]).append('\n');
        Files.write(new File(dir, "P.m3u").toPath(), m3u.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "settings.xml").toPath(), ("<Settings><Properties channelsWaitingTimeout=\"2\"/><Providers>"
                + "<Provider name=\"P\" url=\"http://127.0.0.1:1/p.m3u\" encoding=\"UTF8\" format=\"1\" epgName=\"\"/>"
                + "</Providers></Settings>").getBytes(StandardCharsets.UTF_8));
        return TestApp.start(dir);
    }

    /**
     * Sends the transport stream to the group from 127.0.0.1 every 20 ms, on a daemon thread, with
     * time-to-live 0: the datagrams loop back and never leave the host.
     */
    static void send(String group, int port) throws Exception {
        MulticastSocket sender = new MulticastSocket(new InetSocketAddress("127.0.0.1", 0));
        sender.setTimeToLive(0);
        InetAddress to = InetAddress.getByName(group);
        byte[] ts = ts();
        Thread t = new Thread(() -> {
            try {
                // Never closed: runs until the JVM ends, and any exception ends the loop without a
                // report.
                while (true) {
                    sender.send(new DatagramPacket(ts, ts.length, to, port));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
            }
        });
        // Daemon, so the endless loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /** PAT, then the PMT of program 1: video, audio "eng", audio "rus", then a video packet. */
    static byte[] ts() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // PAT on PID 0: program 1 has its PMT on PID 0x100 (0xE100 with the 3 reserved bits masked
        // off).
        packet(b, 0, section(0x00, new int[] {0, 1, 0xE1, 0x00}));
        // PMT on PID 0x100, with PCR on 0x101: H.264 video (type 0x1B) on 0x101, then audio on
        // 0x102 and 0x103. Each audio stream has a 6-byte ISO 639 language descriptor (tag 0x0A,
        // length 4).
        packet(b, 0x100, section(0x02, new int[] {0xE1, 0x01, 0xF0, 0,
                0x1B, 0xE1, 0x01, 0xF0, 0,
                0x03, 0xE1, 0x02, 0xF0, 6, 0x0A, 4, 'e', 'n', 'g', 0,
                0x04, 0xE1, 0x03, 0xF0, 6, 0x0A, 4, 'r', 'u', 's', 0}));
        // Video packet: pointer field 0 and stuffing only.
        packet(b, 0x101, new int[0]);
        return b.toByteArray();
    }

    private static int[] section(int tableId, int[] body) {
        // section_length counts the bytes after it: 5 header bytes, the body and 4 CRC bytes. The
        // PAT body of 4 gives 13 and an array of 16; the PMT body of 31 gives 40 and 43.
        int length = 5 + body.length + 4;
        int[] s = new int[3 + length];
        // 0xB0 sets the syntax indicator and the reserved bits over the high length bits. Then
        // come table id extension 1, 0xC1 for version 0 and current, and section numbers 0.
        int[] head = {tableId, 0xB0 | (length >> 8), length & 0xFF, 0, 1, 0xC1, 0, 0};
        System.arraycopy(head, 0, s, 0, 8);
        System.arraycopy(body, 0, s, 8, body.length);
        // CRC bytes left 0
        return s;
    }

    private static void packet(ByteArrayOutputStream b, int pid, int[] section) {
        // One 188-byte packet, filled with 0xFF stuffing after the section.
        byte[] p = new byte[188];
        java.util.Arrays.fill(p, (byte) 0xFF);
        p[0] = 0x47;
        // 0x40 marks the start of a section; the PID must be below 0x2000.
        p[1] = (byte) (0x40 | (pid >> 8));
        p[2] = (byte) pid;
        // Payload only, with continuity counter 0 in every packet and every send.
        p[3] = 0x10;
        p[4] = 0;
        // The section must fit in the 183 bytes after the pointer field, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < section.length; i++)
            p[5 + i] = (byte) section[i];
        b.write(p, 0, p.length);
    }
}

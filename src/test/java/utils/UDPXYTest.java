package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * UDPXY.formatURL: only udp (and rtp) URLs are rewritten, and only when a server is set, since
 * the player needs the raw udp://@ form without one.
 */
public class UDPXYTest {

    @Test
    public void rewritesOnlyMulticastURLsWhenAServerIsSet() {
        assertEquals("udp://@239.1.1.1:1234", UDPXY.formatURL("udp://@239.1.1.1:1234", null));
        assertEquals("udp://@239.1.1.1:1234", UDPXY.formatURL("udp://@239.1.1.1:1234", ""));
        assertEquals("http://127.0.0.1:4022/udp/239.1.1.1:1234", UDPXY.formatURL("UDP://239.1.1.1:1234", "127.0.0.1:4022"));
        assertEquals("http://127.0.0.1:4022/rtp/239.1.1.1:1234", UDPXY.formatURL("rtp://@239.1.1.1:1234", "127.0.0.1:4022"));
        assertEquals("http://127.0.0.1/live.m3u8", UDPXY.formatURL("http://127.0.0.1/live.m3u8", "127.0.0.1:4022"));
    }
}

/*
 * Writes a small M3U with a byte-order mark, an option line, a blank line and a padded URL, loads
 * it into a list that already holds one channel, and checks the parsed fields. It then checks the
 * negative codes for a missing file, a directory and a truncated XSPF, and that these failures add
 * no channels.
 */
package lanbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules of the M3U reader that the channel reload rests on.
 */
public class PlaylistLoaderTest {

    @TempDir
    File dir;

    @Test
    public void m3uNameTvgNameAndMissingOrUnreadableFile() throws Exception {
        File m3u = new File(dir, "p.m3u");
        Files.write(m3u.toPath(), ("\uFEFF#EXTM3U\n"
                + "#EXTINF:-1 tvg-name=\"Sport_1\" group-title=\"A, B\",  Sport, One  \n"
                + "#EXTVLCOPT:network-caching=1000\n"
                + "\n"
                + "  udp://@239.0.0.1:1234  \n").getBytes(StandardCharsets.UTF_8));
        ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
        channels.add(new ChannelInfo());

        PlaylistLoader loader = new PlaylistLoader();
        // The return value is the number of channels added, here one, and the new channel goes
        // after the existing entry rather than replacing it.
        assertEquals(1, loader.loadM3U(m3u.getPath(), channels, "http://prov", true));
        assertEquals(2, channels.size(), "channels are appended");
        ChannelInfo c = channels.get(1);
        assertEquals("Sport, One", c.name, "name after the first comma outside quotes");
        assertEquals("A, B", c.groupTitle);
        assertEquals("Sport 1", c.tvgName, "tvg-name _ back to space");
        assertEquals("udp://@239.0.0.1:1234", c.line2);
        // line1 keeps the raw EXTINF line with its trailing spaces trimmed, while the spaces after
        // the comma stay as written.
        assertEquals("#EXTINF:-1 tvg-name=\"Sport_1\" group-title=\"A, B\",  Sport, One", c.line1);
        assertEquals("http://prov", c.provider);
        assertNull(c.tvgId);

        // -1 marks a file that does not exist, and -2 marks one that exists but cannot be read or
        // parsed.
        assertEquals(-1, loader.loadM3U(new File(dir, "none.m3u").getPath(), channels, "x", true));
        File unreadable = new File(dir, "dir.m3u");
        unreadable.mkdir();
        assertEquals(-2, loader.loadM3U(unreadable.getPath(), channels, "x", true));
        File broken = new File(dir, "broken.xspf");
        Files.write(broken.toPath(), "<playlist><trackList><track>".getBytes(StandardCharsets.UTF_8));
        assertEquals(-2, loader.loadXSPF(broken.getPath(), "J", channels, "x"));
        assertEquals(2, channels.size());
    }
}

/*
 * Writes one M3U and one XSPF provider file into the temporary folder, registers both providers
 * and runs a single reload on the event thread before the tests. The two tests then only read the
 * shared channel list and the XBMC playlist that the reload wrote.
 */
package lanbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reload channels: the reload reads the providers' M3U and XSPF files into the channel table and writes
 * the XBMC playlist.
 */
public class PlaylistReloadTest {

    @TempDir
    static File dir;

    static LanbeTo app;

    static File xbmcPlaylist;

    @BeforeAll
    static void reload() throws Exception {
        app = TestApp.start(dir);
        // The first channel sets id, name, logo, shift, group and radio attributes, and the second
        // has only a name.
        Files.write(new File(dir, "P.m3u").toPath(), ("#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"first\" tvg-name=\"First_HD\" tvg-logo=\"http://127.0.0.1:1/logos/first.png\""
                + " tvg-shift=\"+2\" group-title=\"Radio\" radio=\"true\",First HD\n"
                + "http://127.0.0.1:1/first\n"
                + "#EXTINF:-1,Second\n"
                + "udp://@239.1.1.2:1234\n").getBytes(StandardCharsets.UTF_8));
        // The downloader saves UTF-8 but leaves the provider's XML declaration as it was.
        Files.write(new File(dir, "X.xspf").toPath(), ("<?xml version=\"1.0\" encoding=\"windows-1251\"?>\n"
                + "<playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><trackList>\n"
                + "<track><title>Первый</title><location>udp://@239.1.1.3:1234</location>"
                + "<image>first.png</image><identifier>Pervyi_kanal</identifier></track>\n"
                + "</trackList></playlist>\n").getBytes(StandardCharsets.UTF_8));
        xbmcPlaylist = new File(dir, "xbmc.m3u");
        // Providers are added and the reload is started on the event thread. waitIdle then blocks
        // until the reload ends, so both tests see the loaded data.
        TestApp.run(() -> {
            SettingsKit.addProvider(app, "P", "http://p/list.m3u", 1, "");
            SettingsKit.addProvider(app, "X", "http://x/list.xspf", 2, "J");
            app.props.xbmcPlaylistFile = xbmcPlaylist.getPath();
            app.reloadAllData();
        });
        TestApp.waitIdle(app);
    }

    /**
     * Collects every column of model row i on the event thread, so the values match the table
     * model at that moment.
     */
    static List<Object> row(int i) throws Exception {
        return TestApp.onEDT(() -> {
            JTable t = app.jtResultTable;
            Object[] cells = new Object[t.getColumnCount()];
            for (int c = 0; c < cells.length; c++) cells[c] = t.getModel().getValueAt(i, c);
            return Arrays.asList(cells);
        });
    }

    @Test
    public void m3uChannelsFillTheTableAndTheXBMCPlaylist() throws Exception {
        assertEquals(3, (int)TestApp.onEDT(() -> app.jtResultTable.getModel().getRowCount()));
        // name, provider, group, EPG, logo, radio, EPG shift
        assertEquals(Arrays.asList("First HD", "P", "Radio", "?", "?", "\u221a", "+2"), row(0));
        // The XBMC playlist writes tvg-logo as the bare file name and tvg-shift without its plus
        // sign, and keeps the other attributes as read.
        assertEquals(Arrays.asList(
                "#EXTM3U",
                "#EXTINF:-1 tvg-id=\"first\" tvg-name=\"First_HD\" tvg-logo=\"first.png\" tvg-shift=\"2\" group-title=\"Radio\" radio=\"true\",First HD",
                "http://127.0.0.1:1/first",
                "#EXTINF:-1,Second",
                "udp://@239.1.1.2:1234"),
                Files.readAllLines(xbmcPlaylist.toPath(), StandardCharsets.UTF_8).subList(0, 5));
    }

    @Test
    public void xspfTrackGetsTheJTVEPGIdOfItsIdentifier() throws Exception {
        ChannelInfo c = TestApp.onEDT(() -> app.alResultChannels.get(2));
        assertEquals("Первый", c.name);
        assertEquals("udp://@239.1.1.3:1234", c.line2);
        // The XSPF provider's EPG name is J, so tvgId is J, an underscore and the hash of the
        // identifier, and tvgName is the identifier with its underscores turned into spaces.
        assertEquals("J_" + "Pervyi_kanal".hashCode(), c.tvgId);
        assertEquals("Pervyi kanal", c.tvgName);
        assertEquals("first.png", c.tvgLogo);
        // Column 1 shows the provider's name X, not its URL.
        assertEquals("X", row(2).get(1));
    }
}

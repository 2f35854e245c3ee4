/*
 * Every test shares one app, one temp folder and one HTTP server, all set up once before the first
 * test, and the tests run in the @Order sequence. The setup registers three providers (a CP1251
 * M3U file, an XSPF list served over loopback HTTP, and a URL with an unknown scheme) and clicks
 * download once. Order 1 uses the channels from that first download before any reload. Order 2
 * rewrites the M3U source and downloads again. Order 3 expects the provider statuses left behind
 * by those downloads.
 */
package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Download playlists: the download button fetches every provider (file:// M3U in CP1251, local
 * http XSPF, a bad URL) into a new setup, fills the status column and the channel table; the
 * popup menu offers the groups of the new channels; a second download marks a channel that left
 * the source as lost; Properties OK keeps the statuses.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PlaylistsDownloaderTest {

    /**
     * Static, so the folder and everything written into it is shared by every test of the class.
     */
    @TempDir
    static File dir;
    /**
     * The order 2 test rewrites this file, so any later download reads the trimmed playlist.
     */
    static File source;
    /**
     * The channel kept in both versions of the source, so after the second download it is still
     * found and not marked lost.
     */
    static final String FIRST = "#EXTINF:-1 group-title=\"News\",Первый\nudp://@239.1.1.1:1234\n";
    /**
     * Started in the setup before the download click and stopped in stopServer after the last
     * test.
     */
    static HttpServer server;
    static LanbeTo app;

    @BeforeAll
    static void firstDownload() throws Exception {
        // UTF-8 bytes, because the XML declaration says UTF-8; their length is also the
        // Content-Length sent below.
        byte[] xspf = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlist><trackList><track>"
                + "<title>Track</title><location>udp://@239.1.1.9:1234</location></track></trackList></playlist>")
                .getBytes(StandardCharsets.UTF_8);
        // Bound to the loopback address on port 0, so the system picks a free port; a backlog of 0
        // means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/list.xspf", exchange -> {
            // The fixed length equals the array length, so the client reads exactly the bytes
            // written next.
            exchange.sendResponseHeaders(200, xspf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(xspf);
            }
        });
        server.start();
        source = new File(dir, "source.m3u");
        // Encoded in CP1251, so the Cyrillic name comes back right only if the provider's encoding
        // is used to decode it.
        Files.write(source.toPath(), ("#EXTM3U\n" + FIRST + "#EXTINF:-1 group-title=\"Sport\",Second\nudp://@239.1.1.2:1234\n")
                .getBytes(Charset.forName("CP1251")));

        // The app's data goes into a subfolder, apart from source.m3u.
        app = TestApp.start(new File(dir, "data"));
        TestApp.run(() -> {
            // Format 1 is M3U and format 2 is XSPF; addProvider shows format 2 as a checked XSPF
            // column.
            addProvider(app, "P", source.toURI().toString(), 1, "");
            // addProvider always sets the encoding to "UTF8", so both the provider and the table's
            // encoding column are overwritten here.
            app.alProviders.get(0).encoding = "CP1251";
            app.jtProvidersURLs.setValueAt("CP1251", 0, 2);
            // The real port comes from the server, because it was bound to port 0.
            addProvider(app, "X", "http://127.0.0.1:" + server.getAddress().getPort() + "/list.xspf", 2, "");
            // The unknown scheme gives this third provider the text.badURL status.
            addProvider(app, "B", "nosuch://host/list.m3u", 1, "");
            app.jbDownloadPlaylists.doClick();
        });
        // Waits for the download to finish, so every test starts with the channels already loaded.
        TestApp.waitIdle(app);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /**
     * Column 5 is the status column; it is read on the event thread for the three providers in the
     * order they were added.
     */
    static List<Object> statuses() throws Exception {
        return TestApp.onEDT(() -> List.of(app.jtProvidersURLs.getValueAt(0, 5), app.jtProvidersURLs.getValueAt(1, 5),
                app.jtProvidersURLs.getValueAt(2, 5)));
    }

    @Test
    @Order(2)
    public void downloadButtonFetchesProvidersAndMarksLostChannels() throws Exception {
        assertEquals(List.of("OK", "OK", LanbeTo.getMessage("text.badURL")), statuses());
        // The names follow the provider order: the two M3U channels, then the XSPF channel.
        assertEquals(List.of("Первый", "Second", "Track"), TestApp.onEDT(() -> {
            List<Object> names = new ArrayList<>();
            for (int i = 0; i < app.jtResultTable.getRowCount(); i++) names.add(app.jtResultTable.getModel().getValueAt(i, 0));
            return names;
        }));

        // Only FIRST remains, so "Second" leaves the source and "Track" still comes from the HTTP
        // provider.
        Files.write(source.toPath(), ("#EXTM3U\n" + FIRST).getBytes(Charset.forName("CP1251")));
        TestApp.run(() -> app.jbDownloadPlaylists.doClick());
        TestApp.waitIdle(app);

        // Only the channel missing from the source is marked lost. The channels stay in the list
        // and are not removed.
        assertEquals(List.of("Первый false", "Second true", "Track false"), TestApp.onEDT(() -> {
            List<String> lost = new ArrayList<>();
            for (ChannelInfo c : app.alResultChannels) lost.add(c.name + " " + c.lost);
            return lost;
        }));
    }

    /** Runs first: before any other reload reads the new channels back from settings.xml. */
    @Test
    @Order(1)
    public void popupOffersTheGroupsOfTheDownloadedChannels() throws Exception {
        // Row 2 is the XSPF channel "Track", which has no group. "Sport" can only come from the
        // M3U channel "Second", so finding it in the menu shows that the new channels' groups are
        // offered.
        select(app, 2);
        menu(app, "Sport");
        assertEquals("Sport", app.alResultChannels.get(2).groupTitle);
    }

    @Test
    @Order(3)
    public void propertiesOKKeepsTheStatuses() throws Exception {
        // The answer is registered before the click. The click opens the modal dialog and does not
        // return until it closes, so the dialog is answered from a Timer while it runs.
        answer(w -> w instanceof PropertiesDialog, w -> {
            try {
                ((JTextField) get(w, "jtfNewChannelsGroupName")).setText("New");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            press(w, "OK");
        });
        click(app, "button.properties");
        assertEquals("New", app.props.newChannelsGroupName);
        // Same statuses as after the downloads, so saving the properties does not reset the status
        // column.
        assertEquals(List.of("OK", "OK", LanbeTo.getMessage("text.badURL")), statuses());
    }
}

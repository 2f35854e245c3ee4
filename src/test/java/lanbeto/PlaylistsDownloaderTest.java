package lanbeto;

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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 4: the download button fetches every provider (file:// M3U in CP1251, local http XSPF, a
 * bad URL), fills the status column and the channel table; a second download marks a channel
 * that left the source as lost.
 */
public class PlaylistsDownloaderTest {

    @TempDir
    File dir;

    @Test
    public void downloadButtonFetchesProvidersAndMarksLostChannels() throws Exception {
        byte[] xspf = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlist><trackList><track>"
                + "<title>Track</title><location>udp://@239.1.1.9:1234</location></track></trackList></playlist>")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/list.xspf", exchange -> {
            exchange.sendResponseHeaders(200, xspf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(xspf);
            }
        });
        server.start();
        try {
            File source = new File(dir, "source.m3u");
            String first = "#EXTINF:-1,Первый\nudp://@239.1.1.1:1234\n";
            Files.write(source.toPath(), ("#EXTM3U\n" + first + "#EXTINF:-1,Second\nudp://@239.1.1.2:1234\n").getBytes(Charset.forName("CP1251")));

            LanbeTo app = TestApp.start(new File(dir, "data"));
            TestApp.run(() -> {
                SettingsKit.addProvider(app, "P", source.toURI().toString(), 1, "");
                app.alProviders.get(0).encoding = "CP1251";
                SettingsKit.addProvider(app, "X", "http://127.0.0.1:" + server.getAddress().getPort() + "/list.xspf", 2, "");
                SettingsKit.addProvider(app, "B", "nosuch://host/list.m3u", 1, "");
                app.jbDownloadPlaylists.doClick();
            });
            TestApp.waitIdle(app);

            assertEquals(List.of("OK", "OK", LanbeTo.getMessage("text.badURL")), TestApp.onEDT(() -> List.of(
                    app.jtProvidersURLs.getValueAt(0, 5), app.jtProvidersURLs.getValueAt(1, 5), app.jtProvidersURLs.getValueAt(2, 5))));
            assertEquals(List.of("Первый", "Second", "Track"), TestApp.onEDT(() -> {
                List<Object> names = new ArrayList<>();
                for (int i = 0; i < app.jtResultTable.getRowCount(); i++) names.add(app.jtResultTable.getModel().getValueAt(i, 0));
                return names;
            }));

            Files.write(source.toPath(), ("#EXTM3U\n" + first).getBytes(Charset.forName("CP1251")));
            TestApp.run(() -> app.jbDownloadPlaylists.doClick());
            TestApp.waitIdle(app);

            assertEquals(List.of("Первый false", "Second true", "Track false"), TestApp.onEDT(() -> {
                List<String> lost = new ArrayList<>();
                for (ChannelInfo c : app.alResultChannels) lost.add(c.name + " " + c.lost);
                return lost;
            }));
        } finally {
            server.stop(0);
        }
    }
}

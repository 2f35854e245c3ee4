package lanbeto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Job 10 (a tvg-logo URL of a new channel is downloaded into the logos folder by the reload) and
 * job 5 (with a udpxy server set, the XBMC playlist written by the reload holds the http form).
 */
public class LogoDownloadAndUdpxyTest {

    @TempDir
    static File dir;
    static LanbeTo app;
    static HttpServer server;

    @BeforeAll
    static void startApp() throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logos/one.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        app = TestApp.start(dir);
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    /** Adds a provider as addNewProviderURL does, with its playlist file in appDataDir, and reloads. */
    static void reloadWithProvider(String name, String playlist) throws Exception {
        Files.write(new File(dir, name + ".m3u").toPath(), ("#EXTM3U\n" + playlist).getBytes(StandardCharsets.UTF_8));
        TestApp.run(() -> {
            ProviderData p = new ProviderData();
            p.name = name;
            p.url = "http://127.0.0.1/" + name + ".m3u";
            app.alProviders.add(p);
            ((DefaultTableModel) app.jtProvidersURLs.getModel()).addRow(new Object[] {p.name, p.url, p.encoding, false, "", ""});
            app.reloadAllData();
        });
        TestApp.waitIdle(app);
    }

    @Test
    public void logoOfNewChannelIsDownloadedAndTicked() throws Exception {
        String logoURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/logos/one.png";
        reloadWithProvider("logos", "#EXTINF:-1 tvg-logo=\"" + logoURL + "\",One\nudp://@239.255.1.1:1234\n");
        File logo = new File(LanbeTo.defaultLogosDir, "one.png");
        TestApp.waitFor("logo tick", () -> {
            for (int i = 0; i < app.jtResultTable.getRowCount(); i++) {
                if ("One".equals(app.jtResultTable.getValueAt(i, 0)) && "\u221a".equals(app.jtResultTable.getValueAt(i, 4))) return true;
            }
            return false;
        });
        assertTrue(logo.length() > 0);
        TestApp.waitFor("downloader cleared", () -> app.filesDownloader == null);
    }

    @Test
    public void xbmcPlaylistHoldsUdpxyForm() throws Exception {
        File xbmc = new File(dir, "xbmc.m3u");
        TestApp.run(() -> {
            app.props.udpxyServer = "127.0.0.1:4022";
            app.props.xbmcPlaylistFile = xbmc.getAbsolutePath();
        });
        reloadWithProvider("udpxy", "#EXTINF:-1,Two\nudp://@239.255.2.2:5678\n");
        String written = new String(Files.readAllBytes(xbmc.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains("\nhttp://127.0.0.1:4022/udp/239.255.2.2:5678"), written);
        assertTrue(!written.contains("udp://@"), written);
    }
}

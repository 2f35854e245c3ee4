package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Logos: the tvg-logo URL of a new channel is downloaded into the logos folder after the reload,
 * a reload made while the logo is still downloading runs to its end, and a later reload downloads
 * the logo of a channel that is new then.
 */
public class LogoDownloadTest {

    @Test
    public void logoOfNewChannelArrivesAndReloadsDuringAndAfterTheDownloadComplete(@TempDir File dir) throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // the logo is answered only when the test lets it go
        CountDownLatch answerLogo = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logos/", exchange -> {
            try {
                answerLogo.await();
            } catch (InterruptedException e) {
                // On interrupt the exchange is left without a response.
                return;
            }
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        try {
            LanbeTo app = TestApp.start(dir);
            String logoURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/logos/one.png";
            write(new File(dir, "logos.m3u"), "#EXTM3U\n#EXTINF:-1 tvg-logo=\"" + logoURL + "\",One\nudp://@239.255.1.1:1234\n");
            TestApp.run(() -> addProvider(app, "logos", "http://127.0.0.1/logos.m3u", 1, ""));
            click(app, "button.reloadFiles");
            // The first download is held by the latch, so the downloader thread is still alive.
            assertTrue(app.filesDownloader.isAlive());

            // A reload during the download must finish and leave the program not busy.
            // isHasDownloads is false for a started thread, so that thread is not started again.
            click(app, "button.reloadFiles");
            assertEquals(1, app.jtResultTable.getRowCount());
            assertFalse(app.isBusy());

            answerLogo.countDown();
            // The tick in the logo column appears only after the downloader refreshes the logos
            // data on the EDT.
            TestApp.waitFor("logo tick", () -> "\u221a".equals(app.jtResultTable.getValueAt(0, 4)));
            assertTrue(new File(LanbeTo.defaultLogosDir, "one.png").length() > 0);
            // The field must be cleared before the next reload, or the new logo would be queued on
            // the finished thread.
            TestApp.waitFor("downloader cleared", () -> app.filesDownloader == null);

            // a second reload, after the first download thread has ended, finds a new missing logo
            write(new File(dir, "logos.m3u"), "#EXTM3U\n#EXTINF:-1 tvg-logo=\"" + logoURL + "\",One\nudp://@239.255.1.1:1234\n"
                    + "#EXTINF:-1 tvg-logo=\"" + logoURL.replace("one", "two") + "\",Two\nudp://@239.255.1.2:1234\n");
            // Only two.png is missing now; one.png exists and is skipped.
            click(app, "button.reloadFiles");
            TestApp.waitFor("second logo", () -> new File(LanbeTo.defaultLogosDir, "two.png").length() > 0);
        } finally {
            // Counted down again so that a failure before the release does not leave the handler
            // blocked while the server stops.
            answerLogo.countDown();
            server.stop(0);
        }
    }
}

/*
 * Plays three channels of one provider in a single program instance shared by both tests. The
 * channels are a UDP group fed only partway through, a group no one sends to, and an HLS stream
 * served by a local HTTP server. Status line texts and OSD fields follow each channel from
 * connecting to playing or failing. Because the program is static, the second test first waits for
 * any player thread left behind.
 */
package player;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static lanbeto.SettingsKit.get;
import static player.OSDKit.key;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import lanbeto.LanbeTo;
import lanbeto.SettingsKit;
import lanbeto.TestApp;
import player.osdlib.OSDWindow;

/**
 * Play a channel: a channel plays from the Play button: a UDP group that a sender feeds goes from
 * connecting to playing, with its audio tracks; a silent group can't connect; an HLS master
 * playlist offers its bandwidths, and the chosen one plays.
 */
public class ChannelPlayTest {

    @TempDir
    static File dir;

    static String live = StreamKit.group();
    static int livePort;
    static HttpServer server;
    /**
     * Holds the paths of all HTTP requests. It is filled on the server's threads, hence
     * synchronized.
     */
    static List<String> requests = Collections.synchronizedList(new ArrayList<>());
    static LanbeTo app;
    static OSDScreen osd;
    static List<String> texts;

    @BeforeAll
    static void start() throws Exception {
        livePort = StreamKit.freePort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // live.m3u8 answers with a master playlist of two variants, 4194304 first and 1048576
        // second. Any other playlist gets a two-segment media playlist. Anything else, such as
        // a.ts, gets the transport stream of StreamKit.
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            requests.add(path);
            byte[] body = path.endsWith("live.m3u8")
                    ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=4194304\nhi.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1048576\nlo.m3u8\n".getBytes(StandardCharsets.UTF_8)
                    : path.endsWith(".m3u8") ? "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\na.ts\n#EXTINF:1.0,\nb.ts\n".getBytes(StandardCharsets.UTF_8)
                    : StreamKit.ts();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // The tests select these channels as rows 0, 1 and 2. StreamKit.start also sets a 2-second
        // connection timeout.
        app = StreamKit.start(dir, "Live", "udp://@" + live + ":" + livePort,
                "Silent", "udp://@" + StreamKit.group() + ":" + StreamKit.freePort(),
                "HLS", "http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8");
        osd = OSDKit.osd(app);
        texts = statusTexts(app);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /** Collects every text the status line shows from now on. */
    static List<String> statusTexts(LanbeTo app) throws Exception {
        List<String> texts = Collections.synchronizedList(new ArrayList<>());
        TestApp.run(() -> {
            // Added on the event thread, the listener records each later text of the status line's
            // first component. Texts shown before this call are not collected.
            JLabel label = (JLabel) app.statusLine.getComponent(0);
            label.addPropertyChangeListener("text", e -> texts.add(String.valueOf(e.getNewValue())));
        });
        return texts;
    }

    /** Status line text of a channel: the message of the key, then the name. */
    static String status(String key, String name) {
        // For example, key messageStatus.dsj.playing and name Live give the bold message, a colon
        // and Live inside html tags. The result must match the label text exactly for contains to
        // find it.
        return "<html><B>" + LanbeTo.getMessage(key) + ": </B>" + name + "</html>";
    }

    /** Clicks the display button with the tooltip of the key. */
    static void clickDisplayButton(LanbeTo app, String key) throws Exception {
        Display display = (Display) SettingsKit.get(app, "display");
        String tip = LanbeTo.getMessage(key);
        TestApp.run(() -> {
            // Only the components of the display's second child are searched.
            for (java.awt.Component c : ((java.awt.Container) display.getComponent(1)).getComponents())
                if (c instanceof JButton && tip.equals(((JButton) c).getToolTipText()))
                    ((JButton) c).doClick(0);
        });
    }

    static int osdStatus() throws Exception {
        return (Integer) get(get(osd, "osdInfoBar"), "status");
    }

    @Test
    public void fedGroupPlaysAndSilentGroupCannotConnect() throws Exception {
        SettingsKit.select(app, 0);
        clickDisplayButton(app, "display.controls.play");
        TestApp.waitFor("connecting", () -> texts.contains(status("messageStatus.dsj.connect", "Live")));
        assertEquals(OSDStatus.CONNECTING, TestApp.onEDT(() -> osdStatus()));

        // the group gets data only now
        StreamKit.send(live, livePort);
        // Connecting was checked before any data arrived, and now the same channel must reach
        // playing. The track names come from the eng and rus descriptors in StreamKit.ts.
        TestApp.waitFor("playing", () -> texts.contains(status("messageStatus.dsj.playing", "Live")) && osd.isPlaying());
        assertEquals(OSDStatus.PLAYING, TestApp.onEDT(() -> osdStatus()));
        String of = LanbeTo.getMessage("osd.audioTrack.of");
        assertArrayEquals(new String[] {"eng (1 " + of + " 2)", "rus (2 " + of + " 2)"}, osd.mediaAudioTracks);

        clickDisplayButton(app, "display.controls.stop");
        assertFalse(osd.isPlaying());
        SettingsKit.select(app, 1);
        clickDisplayButton(app, "display.controls.play");
        // Nothing is ever sent to this group, so the wait looks for the can't-connect text.
        TestApp.waitFor("can't connect", () -> texts.contains(status("messageStatus.dsj.cantConnectToSource", "Silent")));
        assertEquals(OSDStatus.NO_CONNECT, TestApp.onEDT(() -> osdStatus()));
        assertFalse(osd.isPlaying());
    }

    @Test
    public void hlsMasterPlaylistOffersItsBandwidthsAndTheChosenOnePlays() throws Exception {
        Display display = (Display) get(app, "display");
        // Whichever test runs first may leave a player thread behind, so the next play waits until
        // that thread has ended.
        TestApp.waitFor("player free", () -> display.streamPlayer == null || !display.streamPlayer.isAlive());
        SettingsKit.select(app, 2);
        clickDisplayButton(app, "display.controls.play");
        OSDWindow choice = (OSDWindow) get(osd, "osdBandwidthWindow");
        // the status line text is queued after the choice is shown
        TestApp.waitFor("bandwidth choice", () -> choice.isNeedToShow() && texts.contains(status("messageStatus.dsj.bandwidthInfo", "HLS")));
        assertArrayEquals(new String[] {"4194304", "1048576"}, (String[]) get(osd, "bandwidths"));
        // Before a choice is made, neither variant playlist has been fetched.
        assertFalse(requests.contains("/hi.m3u8") || requests.contains("/lo.m3u8"));

        // the player hands the open source to the OSD and ends
        TestApp.waitFor("player done", () -> !display.streamPlayer.isAlive());
        // One step down from the first bandwidth selects 1048576, and Enter plays lo.m3u8, as the
        // request check below expects.
        key(osd, KeyEvent.VK_DOWN);
        key(osd, KeyEvent.VK_ENTER);
        TestApp.waitFor("playing " + texts, () -> osd.isPlaying() && texts.contains(status("messageStatus.dsj.playing", "HLS")));
        assertTrue(requests.contains("/lo.m3u8") && !requests.contains("/hi.m3u8"), requests.toString());
    }
}

package player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static lanbeto.SettingsKit.get;
import static player.OSDKit.key;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanbeto.LanbeTo;
import lanbeto.TestApp;

/**
 * Job 16: in play mode the OSD channel list plays a channel, the volume key shows the volume, an
 * option change is kept in the channel's settings; fullscreen and back.
 */
public class PlayModeTest {

    @TempDir
    static File dir;

    static LanbeTo app;
    static OSDScreen osd;

    @BeforeAll
    static void start() throws Exception {
        // Beta is a loopback UDP stream that sends a TS packet every 20 ms
        DatagramSocket sender = new DatagramSocket();
        DatagramSocket free = new DatagramSocket(0);
        int port = free.getLocalPort();
        free.close();
        Thread t = new Thread(() -> {
            byte[] ts = new byte[188];
            ts[0] = 0x47;
            try {
                while (true) {
                    sender.send(new DatagramPacket(ts, ts.length, InetAddress.getLoopbackAddress(), port));
                    Thread.sleep(20);
                }
            } catch (Exception e) {
            }
        });
        t.setDaemon(true);
        t.start();
        write("settings.xml", "<Settings><Providers><Provider name=\"P\" url=\"http://127.0.0.1:1/p.m3u\" encoding=\"UTF8\" format=\"1\" epgName=\"\"/></Providers></Settings>");
        write("P.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Alpha\nudp://@127.0.0.1:1\n"
                + "#EXTINF:-1 group-title=\"News\",Beta\nudp://@127.0.0.1:" + port + "\n");
        app = TestApp.start(dir);
        osd = OSDKit.osd(app);
    }

    static void write(String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void channelListPlaysAChannelAndVolumeAndOptionsWork() throws Exception {
        Display display = (Display) get(app, "display");
        TestApp.run(() -> display.jbPlayMode.doClick());
        TestApp.waitFor("play mode", () -> app.getGUIMode() == 2 && osd.isShowing());

        // list, second channel, play
        key(osd, KeyEvent.VK_L);
        key(osd, KeyEvent.VK_DOWN);
        key(osd, KeyEvent.VK_ENTER);
        TestApp.waitFor("Beta playing", () -> osd.isPlaying());
        assertEquals("Beta", get(get(osd, "osdInfoBar"), "channelName"));

        key(osd, KeyEvent.VK_MINUS);
        assertEquals(0.95f, osd.getVolume(), 0.001f);
        assertTrue(((OSDVolume) get(osd, "osdVolume")).isNeedToShow());

        // options: the aspect ratio goes from default to the next value and is saved with the channel
        key(osd, KeyEvent.VK_O);
        key(osd, KeyEvent.VK_DOWN);
        key(osd, KeyEvent.VK_ENTER);
        assertEquals(OSDScreen.aspectRatios[1], app.alResultChannels.get(1).aspectRatio);
        String settings = new String(Files.readAllBytes(new File(dir, "settings.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(settings.contains("aspectRatio=\"" + OSDScreen.aspectRatios[1] + "\""), settings);
    }

    @Test
    public void fullscreenAndBack() throws Exception {
        key(osd, KeyEvent.VK_F);
        TestApp.waitFor("fullscreen", () -> osd.isFullScreen() && osd.isShowing() && !app.jfMainWin.isShowing());
        key(osd, KeyEvent.VK_ESCAPE);
        TestApp.waitFor("window again", () -> !osd.isFullScreen() && osd.isShowing() && app.jfMainWin.isShowing());
    }
}

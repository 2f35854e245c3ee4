package player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static lanbeto.SettingsKit.get;
import static player.OSDKit.key;

import java.awt.event.KeyEvent;
import java.awt.image.VolatileImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanbeto.LanbeTo;
import lanbeto.SettingsKit;
import lanbeto.TestApp;

/**
 * Play mode: the OSD channel list plays a channel, the volume key shows the volume, an option
 * change is kept in the channel's settings and for its next play from the list, the EPG time
 * shift outlives the EPG info, which draws a description of white space; fullscreen and back.
 */
public class PlayModeTest {

    @TempDir
    static File dir;

    static LanbeTo app;
    static OSDScreen osd;

    @BeforeAll
    static void start() throws Exception {
        String alpha = StreamKit.group(), beta = StreamKit.group();
        int alphaPort = StreamKit.freePort(), betaPort = StreamKit.freePort();
        // Both groups are fed before the program starts, so either channel can play at once.
        StreamKit.send(alpha, alphaPort);
        StreamKit.send(beta, betaPort);
        // Beta's EPG: a programme now and the next one, each with a description of white space
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        StringBuilder epg = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n<channel id=\"1\">\n<display-name>Beta</display-name>\n</channel>\n");
        // i = 0 runs from now − 1 h to now + 1 h (the current programme). i = 1 runs from now + 1
        // h to now + 3 h (the next one).
        for (int i = 0; i < 2; i++)
            epg.append("<programme start=\"").append(f.format(new Date(now + (i * 2 - 1) * 3600000L))).append("\" stop=\"")
                    .append(f.format(new Date(now + (i * 2 + 1) * 3600000L))).append("\" channel=\"1\">\n<title>Show ").append(i).append("</title>\n<desc> </desc>\n</programme>\n");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "X.xml.gz")))) {
            out.write(epg.append("</tv>\n").toString().getBytes(StandardCharsets.UTF_8));
        }
        SettingsKit.writeSettings(dir, "<Providers><Provider name=\"P\" url=\"http://127.0.0.1:1/p.m3u\" encoding=\"UTF8\" format=\"1\" epgName=\"\"/></Providers>"
                + "<EPGURLs><EPGURL shortName=\"X\" url=\"http://127.0.0.1:1/x.xml.gz\" jtv=\"false\" fileEncoding=\"\" dataEncoding=\"\"/></EPGURLs>");
        // Only Beta carries tvg-id "X_1", the EPG short name X and channel id 1, so only Beta has
        // programmes.
        SettingsKit.write(new File(dir, "P.m3u"), "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Alpha\nudp://@" + alpha + ":" + alphaPort + "\n"
                + "#EXTINF:-1 tvg-id=\"X_1\" group-title=\"News\",Beta\nudp://@" + beta + ":" + betaPort + "\n");
        app = TestApp.start(dir);
        osd = OSDKit.osd(app);
    }

    /** Plays the channel selected in the OSD list and waits until it plays and the player thread is done. */
    static void playSelected(String name) throws Exception {
        Display display = (Display) get(app, "display");
        key(osd, KeyEvent.VK_ENTER);
        // Also waits for the player thread to end, so the next key does not overlap the start.
        TestApp.waitFor(name + " playing", () -> osd.isPlaying() && !display.streamPlayer.isAlive());
        assertEquals(name, get(get(osd, "osdInfoBar"), "channelName"));
    }

    @Test
    public void channelListPlaysAChannelAndVolumeOptionsAndEPGShiftWork() throws Exception {
        Display display = (Display) get(app, "display");
        TestApp.run(() -> display.jbPlayMode.doClick());
        TestApp.waitFor("play mode", () -> app.getGUIMode() == 2 && osd.isShowing());

        // list, second channel, play
        key(osd, KeyEvent.VK_L);
        key(osd, KeyEvent.VK_DOWN);
        playSelected("Beta");

        key(osd, KeyEvent.VK_MINUS);
        // One step down gives 0.95: the test counts on a start at 1.0 and a step of 0.05.
        assertEquals(0.95f, osd.getVolume(), 0.001f);
        assertTrue(((OSDVolume) get(osd, "osdVolume")).isNeedToShow());

        // options: the aspect ratio goes from default to the next value and is saved with the channel
        key(osd, KeyEvent.VK_O);
        key(osd, KeyEvent.VK_DOWN);
        key(osd, KeyEvent.VK_ENTER);
        // Index 1 is Beta, in playlist order.
        assertEquals(OSDScreen.aspectRatios[1], app.alResultChannels.get(1).aspectRatio);
        String settings = SettingsKit.read(new File(dir, "settings.xml"));
        assertTrue(settings.contains("aspectRatio=\"" + OSDScreen.aspectRatios[1] + "\""), settings);

        // Alpha, then Beta again from the list: Beta starts with its option
        key(osd, KeyEvent.VK_L);
        key(osd, KeyEvent.VK_UP);
        playSelected("Alpha");
        key(osd, KeyEvent.VK_DOWN);
        playSelected("Beta");
        // Beta starts again with the aspect ratio chosen above, index 1.
        assertEquals(1, get(osd, "aspectRatioIdx"));

        // EPG beside the list, the next programme, its info and back: the list stays at the next programme
        OSDEPGWindow epg = (OSDEPGWindow) get(get(osd, "osdChannelsWindow"), "osdEPGWindow");
        key(osd, KeyEvent.VK_E);
        TestApp.waitFor("Beta's programme", () -> epg.getSelectedEPGProgramme() != null);
        // The close bracket shifts the EPG to the next programme.
        key(osd, KeyEvent.VK_CLOSE_BRACKET);
        TestApp.waitFor("EPG shifted", () -> epg.isNowShifted());
        key(osd, KeyEvent.VK_I);
        OSDEPGInfoWindow info = (OSDEPGInfoWindow) get(osd, "osdEPGInfoWindow");
        assertTrue(info.isNeedToShow());
        VolatileImage screen = (VolatileImage) get(osd, "viScreen");
        // Drawing the info, whose description is white space, must finish without throwing.
        TestApp.onEDT(() -> info.drawWindow(screen));
        key(osd, KeyEvent.VK_ENTER);
        assertTrue(epg.isNowShifted());
    }

    @Test
    public void fullscreenAndBack() throws Exception {
        key(osd, KeyEvent.VK_F);
        TestApp.waitFor("fullscreen", () -> osd.isFullScreen() && osd.isShowing() && !app.jfMainWin.isShowing());
        key(osd, KeyEvent.VK_ESCAPE);
        TestApp.waitFor("window again", () -> !osd.isFullScreen() && osd.isShowing() && app.jfMainWin.isShowing());
    }
}

/*
 * Builds three EPG sources on disk, a gzipped XMLTV file, a zipped JTV pair and a file that is not
 * gzip, plus one provider with three channels. The single test then works through the EPG buttons
 * in order: download, check the EPG table, link channels by hand and automatically, check the
 * timeline, read the combined saved file, fix a stale id through a reload and unset the links.
 * Each step relies on the state left by the one before it.
 */
package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xmltv.EPGChannelInfo;

/**
 * EPG jobs: EPG downloaded from an XMLTV .xml.gz and a JTV zip (converted), loaded into the EPG
 * table and the timeline, linked to channels (set, auto, corrected on reload, unset, unset all),
 * and the EPG of the linked channels saved to the EPG file of Properties.
 */
public class EPGJobsTest {

    @TempDir
    static File dir;
    static LanbeTo app;
    /**
     * A JTV channel id is the source short name, an underscore and the String hash of the file
     * base name.
     */
    static final String JTV_ID = "J_" + "Three".hashCode();
    /**
     * Taken once, so every programme time and the expected start checked later come from the same
     * instant.
     */
    static long now = System.currentTimeMillis();

    @BeforeAll
    static void startApp() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
        // News runs from an hour before now to an hour after, so it is the current programme when
        // the EPG loads.
        String times = " start=\"" + f.format(new Date(now - 3600000)) + "\" stop=\"" + f.format(new Date(now + 3600000)) + "\"";
        // Two's times in a zone of -05:30; One's first programme has a start without seconds
        f.setTimeZone(TimeZone.getTimeZone("GMT-05:30"));
        // The same two instants are written with a -05:30 offset, so the parser must apply the
        // zone to get back the same UTC times.
        String times2 = " start=\"" + f.format(new Date(now - 3600000)) + "\" stop=\"" + f.format(new Date(now + 3600000)) + "\"";
        File x = new File(dir, "x.xml.gz");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(x))) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                    + "<channel id=\"1\">\n<display-name>One</display-name>\n</channel>\n"
                    + "<channel id=\"2\">\n<display-name>Two</display-name>\n</channel>\n"
                    + "<programme start=\"202401011200\" channel=\"1\">\n<title>Old</title>\n</programme>\n"
                    + "<programme" + times + " channel=\"1\">\n<title>News</title>\n</programme>\n"
                    + "<programme" + times2 + " channel=\"2\">\n<title>Sport</title>\n</programme>\n</tv>\n").getBytes(StandardCharsets.UTF_8));
        }
        // JTV: Three.pdt holds the titles (length + text), Three.ndx the count and 12-byte entries
        // (2 zero bytes, FILETIME, offset in the pdt)
        byte[] title = "Film".getBytes("CP1251");
        // The pdt buffer gets titles, each with a length in front. The ndx buffer begins with the
        // count 2, written low byte first.
        ByteArrayOutputStream pdt = new ByteArrayOutputStream();
        ByteArrayOutputStream ndx = new ByteArrayOutputStream();
        ndx.write(new byte[] {2, 0});
        for (int i = 0; i < 2; i++) {
            int offset = pdt.size();
            pdt.write(new byte[] {(byte) title.length, 0});
            pdt.write(title);
            // For i = 0 the factor (i*2-1) is -1, and for i = 1 it is +1, so the entries start an
            // hour before and an hour after now. Multiplying milliseconds by 10000 gives 100-ns
            // ticks, and adding the fixed offset turns them into the FILETIME epoch.
            long filetime = (now + (i * 2 - 1) * 3600000L) * 10000L + 116444736000000000L;
            ndx.write(new byte[] {0, 0});
            for (int b = 0; b < 8; b++)
                ndx.write((int) (filetime >>> (8 * b)));
            // The offset fits in one byte because the pdt stays small: it is 0 for the first title
            // and 6 for the second (2 length bytes plus the 4 bytes of Film).
            ndx.write(new byte[] {(byte) offset, 0});
        }
        File j = new File(dir, "j.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(j))) {
            zip.putNextEntry(new ZipEntry("Three.ndx"));
            zip.write(ndx.toByteArray());
            zip.putNextEntry(new ZipEntry("Three.pdt"));
            zip.write(pdt.toByteArray());
        }
        // Y's download is no gzip file
        File y = new File(dir, "y.html");
        write(y, "<html>Not found</html>");
        writeM3U(dir, "Prov", "One", "Two", "Three");
        // The combined EPG file goes into the temporary folder. J is the JTV source, with CP866
        // file names and CP1251 data.
        writeSettings(dir, "<Properties epgFile=\"" + new File(dir, "combined.xml.gz") + "\"/>"
                + "<Providers><Provider name=\"Prov\" url=\"http://127.0.0.1/prov.m3u\" encoding=\"UTF8\" format=\"1\" epgName=\"\"/></Providers>"
                + "<EPGURLs><EPGURL shortName=\"X\" url=\"" + x.toURI() + "\" jtv=\"false\" fileEncoding=\"\" dataEncoding=\"\"/>"
                + "<EPGURL shortName=\"J\" url=\"" + j.toURI() + "\" jtv=\"true\" fileEncoding=\"CP866\" dataEncoding=\"CP1251\"/>"
                + "<EPGURL shortName=\"Y\" url=\"" + y.toURI() + "\" jtv=\"false\" fileEncoding=\"\" dataEncoding=\"\"/></EPGURLs>");
        app = TestApp.start(dir);
    }

    static ChannelInfo ch(int i) {
        return app.alResultChannels.get(i);
    }

    @Test
    public void epgDownloadedLoadedLinkedAndSaved() throws Exception {
        click(app, "button.tooltip.downloadEPGs");
        assertTrue(new File(dir, "X.xml.gz").exists() && new File(dir, "J.xml.gz").exists());
        // Column 5 is each source's status, and both X and J must report OK.
        assertEquals("OK", app.jtEPGURLs.getValueAt(0, 5));
        assertEquals("OK", app.jtEPGURLs.getValueAt(1, 5));
        // Three EPG channels are listed, One and Two from X and Three from J, and the rows are
        // ordered so that Three comes before Two.
        assertEquals(3, app.jtEPG.getRowCount());
        assertEquals("One", app.jtEPG.getValueAt(0, 0));
        assertEquals("Three", app.jtEPG.getValueAt(1, 0));
        assertEquals("J", app.jtEPG.getValueAt(1, 1));

        select(app, 0);
        TestApp.run(() -> app.jtEPG.setRowSelectionInterval(0, 0));
        // Links the selected channel to the selected EPG row. tvgId becomes the source prefix plus
        // the XMLTV id, X_1, and tvgName becomes One.
        click(app, "button.setEPG");
        assertEquals("X_1", ch(0).tvgId);
        assertEquals("One", ch(0).tvgName);

        // The two channels not yet linked get Two's X_2 and Three's JTV id.
        click(app, "button.autoEPG");
        assertEquals("X_2", ch(1).tvgId);
        assertEquals(JTV_ID, ch(2).tvgId);

        // the timeline shows the EPG channel of the selected channel, with its programmes
        select(app, 2);
        assertEquals(JTV_ID, get(app.epgTimeline, "channelId"));
        EPGChannelInfo epg = app.alEPGChannelInfo.stream().filter(e -> e.id.equals(JTV_ID)).findFirst().get();
        assertEquals("Film", epg.alProgrammes.get(0).title);
        EPGChannelInfo two = app.alEPGChannelInfo.stream().filter(e -> e.id.equals("X_2")).findFirst().get();
        // The expected start drops the milliseconds of now, because the written times hold whole
        // seconds, then subtracts the hour. Matching millis prove the -05:30 offset was applied.
        assertEquals(now / 1000 * 1000 - 3600000, two.alProgrammes.get(0).start.getTimeInMillis());
        // an id that the loaded EPG lacks paints the placeholder, not the last channel's programmes
        TestApp.run(() -> {
            // X_9 is not in the loaded EPG, so setChannel returns false. Painting into a 300x36
            // offscreen image runs the drawing path with no channel.
            assertFalse(app.epgTimeline.setChannel("X_9", 0));
            app.epgTimeline.paint(new BufferedImage(300, 36, BufferedImage.TYPE_INT_RGB).getGraphics());
        });
        assertNull(get(app.epgTimeline, "epgChannelInfo"));

        String saved;
        // The combined file is gzipped UTF-8 and must hold the linked ids and both the Sport and
        // Film titles.
        try (GZIPInputStream in = new GZIPInputStream(Files.newInputStream(new File(dir, "combined.xml.gz").toPath()))) {
            saved = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(saved.contains("id=\"X_1\"") && saved.contains("id=\"" + JTV_ID + "\"") && saved.contains("Sport") && saved.contains("Film"), saved);
        // Y failed to load and to save, and its file is not left open
        String y = new File(dir, "Y.xml.gz").getCanonicalPath();
        // Lists the process's open descriptors under /proc/self/fd, which exists only on Linux,
        // and fails if any of them resolves to Y's output file.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds)
                assertNotEquals(y, fd.toFile().getCanonicalPath());
        }

        // a stale id is corrected by name on reload
        TestApp.run(() -> ch(1).tvgId = "X_9");
        // Saving settings with the bad id before the reload makes the reload read X_9 back and
        // then replace it by name with X_2.
        TestApp.run(() -> {
            try {
                ((Settings) get(app, "settings")).saveSettings("test");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        click(app, "button.reloadFiles");
        assertEquals("X_2", ch(1).tvgId);

        select(app, 0);
        click(app, "button.unsetEPG");
        assertNull(ch(0).tvgId);
        assertEquals("X_2", ch(1).tvgId);
        // Queues a null answer for the input that the unset-all button asks for.
        answerInput(null);
        click(app, "button.tooltip.unsetAllEPG");
        assertNull(ch(1).tvgId);
        assertNull(ch(2).tvgName);
    }
}

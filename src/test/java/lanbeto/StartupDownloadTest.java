/*
 * Starts the program with EPG download on startup turned on, while a gzip EPG file for today
 * already sits in the data folder. Once the program is idle, it checks the channel and EPG tables.
 * The source file and today's file name different channels, so the EPG table shows which one was
 * loaded.
 */
package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Download EPG on startup": a source already downloaded today is kept, and the startup reload
 * that follows the startup download fills the channel table and the EPG table.
 */
public class StartupDownloadTest {

    /**
     * Builds a one-channel XMLTV document whose channel id is 1 and whose display name is the
     * given text. It holds no programmes.
     */
    static String xmltv(String channel) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n<channel id=\"1\">\n<display-name>" + channel
                + "</display-name>\n</channel>\n</tv>\n";
    }

    @Test
    public void startupEPGDownloadKeepsTodaysFileAndTheReloadFillsTheTables(@TempDir File dir) throws Exception {
        File source = new File(dir, "source.xml");
        write(source, xmltv("Newer"));
        // The file is written just now under the short name X of the EPG URL below, so it counts
        // as downloaded today. Had the startup download replaced it, row 0 would read Newer.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(dir, "X.xml.gz")))) {
            out.write(xmltv("Today").getBytes(StandardCharsets.UTF_8));
        }
        writeM3U(dir, "Prov", "One");
        writeSettings(dir, "<Properties startupDownloadEPG=\"true\"/>"
                + "<Providers><Provider name=\"Prov\" url=\"http://127.0.0.1/prov.m3u\" encoding=\"UTF8\" format=\"1\" epgName=\"\"/></Providers>"
                + "<EPGURLs><EPGURL shortName=\"X\" url=\"" + source.toURI() + "\" jtv=\"false\" fileEncoding=\"\" dataEncoding=\"\"/></EPGURLs>");
        LanbeTo app = TestApp.start(dir);
        assertEquals(1, app.jtResultTable.getRowCount());
        assertEquals(1, app.jtEPG.getRowCount());
        assertEquals("Today", app.jtEPG.getValueAt(0, 0));
    }
}

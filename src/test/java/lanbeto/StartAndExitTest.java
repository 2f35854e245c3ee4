package lanbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import player.OSDScreen;

/**
 * Start and exit of the program as the README starts it, in a JVM of its own: it keeps its data
 * under $APPDATA/LanbeTo, a second start for the same user ends at once, and closing the main
 * window saves the settings and ends the process.
 */
public class StartAndExitTest {

    private Process start(File appData, File log, String classPath, String mainClass) throws Exception {
        // Uses the same Java installation as the test run.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, mainClass);
        // Each process gets its own APPDATA, so its data lands under dir/LanbeTo.
        pb.environment().put("APPDATA", appData.getPath());
        // Standard error is merged into the log, so the "already running" text is found whichever
        // stream it goes to.
        pb.redirectErrorStream(true).redirectOutput(log);
        return pb.start();
    }

    private Process start(File appData, File log) throws Exception {
        // The class folder or jar that holds LanbeTo; the exit test needs the whole test class
        // path instead, because User is a test class.
        String classes = new File(LanbeTo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        return start(appData, log, classes, "lanbeto.LanbeTo");
    }

    @Test
    public void startsOnceAndSavesItsDataUnderAppData(@TempDir File dir) throws Exception {
        Process first = start(dir, new File(dir, "first.log"));
        try {
            File settings = new File(dir, "LanbeTo" + File.separator + "settings.xml");
            // settings.xml appearing marks the end of the first start.
            TestApp.waitFor("settings.xml", () -> settings.exists());
            assertTrue(new File(dir, "LanbeTo" + File.separator + "Logos").isDirectory());

            File log = new File(dir, "second.log");
            Process second = start(dir, log);
            // The second start must end on its own; the first must still run.
            assertTrue(second.waitFor(30, TimeUnit.SECONDS), "a second instance must end");
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("already running"));
            assertTrue(first.isAlive());
        } finally {
            // In finally, so a failed assertion does not leave the program running.
            first.destroy();
        }
    }

    @Test
    public void closingTheWindowSavesTheSettingsAndEnds(@TempDir File dir) throws Exception {
        Process program = start(dir, new File(dir, "program.log"), System.getProperty("java.class.path"), User.class.getName());
        try {
            assertTrue(program.waitFor(60, TimeUnit.SECONDS), "the program must end");
            assertEquals(0, program.exitValue());
            // mute="true" shows that the close saved the settings after the M key.
            assertTrue(SettingsKit.read(new File(dir, "LanbeTo" + File.separator + "settings.xml")).contains("mute=\"true\""));
        } finally {
            program.destroy();
        }
    }

    /**
     * Main class of the exit test's JVM: starts the program with LanbeTo.main, then acts as the
     * user: once the startup reload has saved settings.xml, mutes with M on the picture and closes
     * the main window, again while the program is busy and ignores it.
     */
    public static class User {
        public static void main(String[] args) throws Exception {
            // main returns while the program keeps running on its own threads.
            LanbeTo.main(args);
            File settings = new File(System.getenv("APPDATA"), "LanbeTo" + File.separator + "settings.xml");
            // Waits for the save of the startup reload, so the mute and the close come after it.
            while (!settings.exists())
                Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                OSDScreen osd = SettingsKit.find(mainWindow(), OSDScreen.class, o -> true);
                osd.dispatchEvent(new KeyEvent(osd, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_M, KeyEvent.CHAR_UNDEFINED));
            });
            // The close is sent again every 500 ms because a busy program ignores it; the loop
            // ends only when the program ends the process.
            while (true) {
                SwingUtilities.invokeLater(() -> mainWindow().dispatchEvent(new WindowEvent(mainWindow(), WindowEvent.WINDOW_CLOSING)));
                Thread.sleep(500);
            }
        }

        static Frame mainWindow() {
            // The first showing frame is taken as the main window; null if none is showing.
            for (Frame f : Frame.getFrames())
                if (f.isShowing())
                    return f;
            return null;
        }
    }
}

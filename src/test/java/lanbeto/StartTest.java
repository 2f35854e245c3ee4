package lanbeto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 1: the program starts as the README starts it, keeps its data under $APPDATA/LanbeTo, and a
 * second start for the same user ends at once.
 */
public class StartTest {

    private Process start(File appData, File log) throws Exception {
        String classes = new File(LanbeTo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classes, "lanbeto.LanbeTo");
        pb.environment().put("APPDATA", appData.getPath());
        pb.redirectErrorStream(true).redirectOutput(log);
        return pb.start();
    }

    @Test
    public void startsOnceAndSavesItsDataUnderAppData(@TempDir File dir) throws Exception {
        Process first = start(dir, new File(dir, "first.log"));
        try {
            File settings = new File(dir, "LanbeTo" + File.separator + "settings.xml");
            TestApp.waitFor("settings.xml", () -> settings.exists());
            assertTrue(new File(dir, "LanbeTo" + File.separator + "Logos").isDirectory());

            File log = new File(dir, "second.log");
            Process second = start(dir, log);
            assertTrue(second.waitFor(30, TimeUnit.SECONDS), "a second instance must end");
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("already running"));
            assertTrue(first.isAlive());
        } finally {
            first.destroy();
        }
    }
}

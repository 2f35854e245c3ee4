package player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static lanbeto.SettingsKit.get;
import static player.OSDKit.key;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanbeto.TestApp;

/**
 * Plugin mode: the source key reaches the mode of the stand-in folder plugin, a folder opens and an
 * item plays.
 */
public class PluginModeTest {

    @TempDir
    File dir;

    @Test
    public void pluginFolderOpensAndItemPlays() throws Exception {
        File shows = new File(dir, "root/shows");
        shows.mkdirs();
        // 100 zero bytes: the test checks only that playing starts and which file name is shown.
        Files.write(new File(shows, "episode.mp3").toPath(), new byte[100]);
        // Set before start, and it stays set for later tests in the same JVM.
        System.setProperty("lanbeto.plugin.root", new File(dir, "root").getPath());
        OSDScreen osd = OSDKit.osd(TestApp.start(dir));

        // channels -> files -> plugin
        key(osd, KeyEvent.VK_S);
        key(osd, KeyEvent.VK_S);
        // Two presses of S go from channels to files to plugin, which is mode 3.
        assertEquals(3, osd.getSourceMode());
        // open "shows", then ".." and episode.mp3
        key(osd, KeyEvent.VK_ENTER);
        key(osd, KeyEvent.VK_DOWN);
        key(osd, KeyEvent.VK_ENTER);
        TestApp.waitFor("playing", () -> osd.isPlaying());
        assertEquals("episode.mp3", get(get(osd, "osdInfoBar"), "filename"));
    }
}

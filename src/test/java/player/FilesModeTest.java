package player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static player.OSDKit.key;

import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanbeto.TestApp;

/**
 * Files mode: the files window shows the media folder of Properties, plays a file, remembers its
 * position in playedURLs.xml, resumes from there and marks it watched at its end.
 */
public class FilesModeTest {

    @TempDir
    File dir;

    @Test
    public void filePlaysResumesAndIsWatched() throws Exception {
        File media = new File(dir, "media");
        media.mkdir();
        // .avi so the files list shows it, though its content is WAV.
        File clip = new File(media, "clip.avi");
        // 3 seconds of silence: WAV data, under an extension of the files list
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[24000]), format, 24000), AudioFileFormat.Type.WAVE, clip);
        Files.write(new File(dir, "settings.xml").toPath(), ("<Settings><Properties mediaFilesDirectory=\""
                + media.getPath() + "\"/></Settings>").getBytes(StandardCharsets.UTF_8));
        OSDScreen osd = OSDKit.osd(TestApp.start(dir));
        // Entries in hmPlayedURLs and playedURLs.xml are keyed by the hash code of the canonical
        // path, as a string.
        String id = "" + clip.getCanonicalPath().hashCode();

        // source: files; the list shows "..", clip.avi
        key(osd, KeyEvent.VK_S);
        // Down from ".." to clip.avi.
        key(osd, KeyEvent.VK_DOWN);
        key(osd, KeyEvent.VK_ENTER);
        TestApp.waitFor("playing", () -> osd.isPlaying());
        // About 0.7 s of play before X stops it, so the saved position should be between 500 and
        // 3000 ms.
        Thread.sleep(700);
        key(osd, KeyEvent.VK_X);
        int pos = Integer.parseInt(osd.hmPlayedURLs.get(id)[0]);
        assertTrue(pos >= 500 && pos < 3000, "" + pos);
        String saved = new String(Files.readAllBytes(new File(dir, "playedURLs.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("id=\"" + id + "\""), saved);

        // played again it goes on from there and at its end it is watched
        key(osd, KeyEvent.VK_ENTER);
        TestApp.waitFor("playing again", () -> osd.isPlaying());
        assertTrue(TestApp.onEDT(() -> osd.graph.getTime()) >= pos);
        TestApp.waitFor("end", () -> !osd.isPlaying());
        // Element 1 of the entry is the watched fraction, 1.0 at the end within 0.05.
        assertEquals(1.0f, Float.parseFloat(osd.hmPlayedURLs.get(id)[1]), 0.05f);
    }
}

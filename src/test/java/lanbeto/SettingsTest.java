package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * settings.xml: a broken file at startup, the Properties dialog (job 14), Backup and Restore
 * (job 13), and the load rules (a channel load reads only the channels; a bad file keeps values).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SettingsTest {

    @TempDir
    static File dir;
    static File file;
    static LanbeTo app;

    @BeforeAll
    static void startApp() throws Exception {
        file = new File(dir, "settings.xml");
        write(file, "<Settings><Properties guiLanguage=");
        app = TestApp.start(dir);
    }

    @Test
    @Order(1)
    public void brokenFileAtStartupKeepsTheDefaultsAndIsRewritten() throws Exception {
        assertTrue(app.jfMainWin.isShowing());
        assertTrue(app.props.equals(new Properties()));
        assertTrue(read(file).trim().endsWith("</Settings>"));
    }

    @Test
    @Order(2)
    public void propertiesDialogChangesAreSavedAndApplied() throws Exception {
        writeM3U(dir, "Prov", "Alpha");
        TestApp.run(() -> addProvider(app, "Prov", "http://127.0.0.1/prov.m3u", 1, ""));
        File xbmc = new File(dir, "xbmc.m3u");
        answer(w -> w instanceof PropertiesDialog, w -> {
            try {
                ((JTextField) get(w, "jtfXBMCPlaylistFile")).setText(xbmc.getPath());
                ((JTextField) get(w, "jtfUDPXYAddr")).setText("127.0.0.1");
                ((JTextField) get(w, "jtfUDPXYPort")).setText("4022");
                ((JTextField) get(w, "jtfNewChannelsGroupName")).setText("New");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            press(w, "OK");
        });
        click(app, "button.properties");
        assertEquals("127.0.0.1:4022", app.props.udpxyServer);
        assertTrue(read(file).contains("udpxyServer=\"127.0.0.1:4022\""));
        assertEquals("New", app.alResultChannels.get(0).groupTitle);
        assertTrue(read(xbmc).contains("http://127.0.0.1:4022/udp/239.1.1.1:1234"));
    }

    @Test
    @Order(3)
    public void backupAndRestoreRoundTripTheFile() throws Exception {
        File backup = new File(dir, "backup.xml");
        chooseFile(new File(dir, "backup"));
        click(app, "button.backupSettings");
        assertEquals(read(file), read(backup));

        TestApp.run(() -> app.jtProvidersURLs.setRowSelectionInterval(0, 0));
        click(app, "button.tooltip.removePlaylist");
        assertTrue(app.alResultChannels.get(0).lost);

        chooseFile(backup);
        click(app, "button.restoreSettings");
        assertEquals("Prov", app.alProviders.get(0).name);
        assertEquals("Prov", app.jtProvidersURLs.getValueAt(0, 0));
        assertEquals("127.0.0.1:4022", app.props.udpxyServer);
        assertFalse(app.alResultChannels.get(0).lost);
    }

    @Test
    @Order(4)
    public void channelLoadReadsOnlyChannelsAndBadFilesKeepTheValues() throws Exception {
        TestApp.onEDT(() -> {
            Settings settings = new Settings(app);
            Properties props = app.props;
            Properties changed = changedProperties();
            ChannelInfo channel = fullChannel();
            app.props = new Properties(changed);
            app.alResultChannels.clear();
            app.alResultChannels.add(channel);
            settings.saveSettings("test");

            app.props = new Properties();
            app.alProviders.clear();
            app.setGUIModeVar(2);
            settings.loadSettings(true, "test");
            assertTrue(app.alProviders.isEmpty());
            assertEquals(2, app.getGUIMode());
            assertTrue(app.props.equals(new Properties()));
            assertSameChannel(channel, app.alXBMCChannels.get(0));
            assertEquals(Collections.singleton("Группа"), app.hsGroupTitles);

            settings.loadSettings(false, "test");
            assertTrue(app.props.equals(changed));
            assertEquals(1, app.getGUIMode());
            assertEquals("Prov", app.jtProvidersURLs.getValueAt(0, 0));

            for (String text : new String[] {"<Settings><Channels>", null}) {
                if (text != null)
                    write(file, text);
                else
                    file.delete();
                settings.loadSettings(false, "test");
                settings.loadSettings(true, "test");
                assertTrue(app.props.equals(changed));
                assertEquals(1, app.alProviders.size());
                assertEquals(1, app.alXBMCChannels.size());
            }
            app.props = props;
            return null;
        });
    }
}

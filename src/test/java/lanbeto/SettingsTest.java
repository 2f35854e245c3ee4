/*
 * The tests run in @Order sequence on one app and share its settings.xml. The first start meets a
 * truncated file. Order 2 adds provider "Prov" and edits Properties. Order 3 backs up and restores
 * a file that contains that provider. Order 4 calls Settings directly on the event thread and
 * expects "Prov" back from a full load of the file it saves.
 */
package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import player.OSDScreen;

/**
 * settings.xml: a broken file at startup, the Properties dialog, Backup and Restore, and the load
 * rules (a channel load reads only the channels; a bad file keeps values).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SettingsTest {

    @TempDir
    static File dir;
    /**
     * The app's settings.xml, read by the assertions and rewritten by the last test to break it.
     */
    static File file;
    static LanbeTo app;

    @BeforeAll
    static void startApp() throws Exception {
        file = new File(dir, "settings.xml");
        // The attribute value and closing tags are missing, so the XML cannot be parsed at
        // startup.
        write(file, "<Settings><Properties guiLanguage=");
        app = TestApp.start(dir);
    }

    /** Picks the file in the next file chooser and approves it. */
    static void chooseFile(File file) {
        // Matches any showing window that contains a JFileChooser, whatever type of dialog holds
        // it.
        answer(w -> find(w, JFileChooser.class, c -> true) != null, w -> {
            JFileChooser chooser = find(w, JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            // Approving closes the chooser as if the user pressed its approve button.
            chooser.approveSelection();
        });
    }

    /** Properties with every field away from its default ("" for the EPG days: no day). */
    static Properties changedProperties() {
        // Every field differs from a new Properties, so an equals check against this object fails
        // if any single field is dropped or reset.
        Properties p = new Properties();
        p.guiLanguage = "Русский";
        p.xbmcPlaylistFile = "/x/xbmc.m3u";
        p.logosDir = "/x/logos";
        p.epgFile = "/x/epg.xml.gz";
        p.udpxyServer = "127.0.0.1:4022";
        p.newChannelsGroupName = "New";
        p.downloadEPGOnlyOn = "";
        p.mediaFilesDirectory = "/x/media";
        p.renderPriority = Properties.RENDER_PRIORITY[1];
        p.defaultDeintMode = Properties.DEFAULT_DEINT_MODE[4];
        p.startupDownloadPlaylists = p.startupDownloadEPG = p.startupCheckChannelsSignal = p.startupInTray = true;
        p.checkOnlyUDPChannels = p.autoDownloadPlaylistsEnabled = p.autoDownloadEPGEnabled = true;
        p.autoCheckChannelsSignalEnabled = p.changeRefreshRate = p.fitWidth = p.hideChannelsList = true;
        p.autoDownloadPlaylistsPeriod = 30;
        p.autoDownloadEPGPeriod = 120;
        p.autoCheckChannelsSignalPeriod = 45;
        p.channelsWaitingTimeout = 9;
        p.checkingSignalTriesQnt = 3;
        p.fullscreenDisplay = 1;
        p.zoomSDMedia = 1.25f;
        return p;
    }

    /** A channel with every stored field set. */
    static ChannelInfo fullChannel() {
        // The name holds & and < so the value must be escaped in the XML and unescaped on load;
        // the group is Cyrillic.
        ChannelInfo c = new ChannelInfo();
        c.name = "Ch & <One>";
        c.line1 = "#EXTINF:-1 tvg-id=\"E_1\",Ch";
        c.line2 = "udp://@239.1.1.9:1234";
        c.provider = "http://127.0.0.1/p.m3u";
        c.tvgId = "E_1";
        c.tvgName = "Ch One";
        c.tvgLogo = "ch.png";
        c.tvgShift = -3;
        c.groupTitle = "Группа";
        c.radio = c.hide = c.lost = c.noSignal = true;
        c.xbmcName = "Mine";
        c.addDate = "2014.01.31 12:00:00";
        c.deintMode = OSDScreen.deintModes[2];
        c.aspectRatio = OSDScreen.aspectRatios[OSDScreen.aspectRatios.length - 1];
        c.zoom = OSDScreen.zoomModes[3];
        c.audioTrack = 2;
        return c;
    }

    static void assertSameChannel(ChannelInfo a, ChannelInfo b) {
        // Compared as two lists, so one failure shows every differing field at once.
        assertEquals(Arrays.asList(a.name, a.line1, a.line2, a.provider, a.tvgId, a.tvgName, a.tvgLogo, a.tvgShift, a.groupTitle,
                a.radio, a.xbmcName, a.hide, a.lost, a.noSignal, a.addDate, a.deintMode, a.aspectRatio, a.zoom, a.audioTrack),
                Arrays.asList(b.name, b.line1, b.line2, b.provider, b.tvgId, b.tvgName, b.tvgLogo, b.tvgShift, b.groupTitle,
                b.radio, b.xbmcName, b.hide, b.lost, b.noSignal, b.addDate, b.deintMode, b.aspectRatio, b.zoom, b.audioTrack));
    }

    @Test
    @Order(1)
    public void brokenFileAtStartupKeepsTheDefaultsAndIsRewritten() throws Exception {
        // The window still shows and the properties equal the defaults, even though the file could
        // not be read.
        assertTrue(app.jfMainWin.isShowing());
        assertTrue(app.props.equals(new Properties()));
        // The broken file was replaced by a complete document.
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
        // Channel 0 is "Alpha", the provider's only channel, which receives the new-channels group
        // name.
        assertEquals("New", app.alResultChannels.get(0).groupTitle);
        assertTrue(read(xbmc).contains("http://127.0.0.1:4022/udp/239.1.1.1:1234"));
    }

    @Test
    @Order(3)
    public void backupAndRestoreRoundTripTheFile() throws Exception {
        File backup = new File(dir, "backup.xml");
        // The chooser is given "backup" with no extension, yet the backup is expected at
        // backup.xml.
        chooseFile(new File(dir, "backup"));
        click(app, "button.backupSettings");
        // The backup must be a byte-for-byte copy of settings.xml.
        assertEquals(read(file), read(backup));

        TestApp.run(() -> app.jtProvidersURLs.setRowSelectionInterval(0, 0));
        click(app, "button.tooltip.removePlaylist");
        // Removing the provider marks its channel lost; the restore below must undo this.
        assertTrue(app.alResultChannels.get(0).lost);

        chooseFile(backup);
        click(app, "button.restoreSettings");
        assertEquals("Prov", app.alProviders.get(0).name);
        assertEquals("Prov", app.jtProvidersURLs.getValueAt(0, 0));
        assertEquals("127.0.0.1:4022", app.props.udpxyServer);
        // The restore brings back the provider, its table row and the properties, and clears the
        // lost flag.
        assertFalse(app.alResultChannels.get(0).lost);
    }

    @Test
    @Order(4)
    public void channelLoadReadsOnlyChannelsAndBadFilesKeepTheValues() throws Exception {
        // Everything runs on the event thread, and Settings is used directly rather than through
        // buttons.
        TestApp.onEDT(() -> {
            Settings settings = new Settings(app);
            Properties props = app.props;
            Properties changed = changedProperties();
            ChannelInfo channel = fullChannel();
            // The app gets a Properties built from changed, while changed itself remains the
            // expected value for the equals checks below.
            app.props = new Properties(changed);
            app.alResultChannels.clear();
            app.alResultChannels.add(channel);
            settings.saveSettings("test");

            // Properties, providers and GUI mode are reset so that the checks below show which of
            // them a channel load touches.
            app.props = new Properties();
            app.alProviders.clear();
            app.setGUIModeVar(2);
            // A channel load leaves providers, GUI mode and properties as they were. It fills
            // alXBMCChannels and the group titles.
            settings.loadSettings(true, "test");
            assertTrue(app.alProviders.isEmpty());
            assertEquals(2, app.getGUIMode());
            assertTrue(app.props.equals(new Properties()));
            assertSameChannel(channel, app.alXBMCChannels.get(0));
            assertEquals(Collections.singleton("Группа"), app.hsGroupTitles);

            // A full load brings back the properties, GUI mode 1 and "Prov", all saved together
            // with the channel above.
            settings.loadSettings(false, "test");
            assertTrue(app.props.equals(changed));
            assertEquals(1, app.getGUIMode());
            assertEquals("Prov", app.jtProvidersURLs.getValueAt(0, 0));

            // Two bad cases: a truncated file, then no file at all (null means delete).
            for (String text : new String[] {"<Settings><Channels>", null}) {
                if (text != null)
                    write(file, text);
                else
                    file.delete();
                // Both kinds of load on a bad file keep the values from the last good load: the
                // same properties, one provider and one channel.
                settings.loadSettings(false, "test");
                settings.loadSettings(true, "test");
                assertTrue(app.props.equals(changed));
                assertEquals(1, app.alProviders.size());
                assertEquals(1, app.alXBMCChannels.size());
            }
            // The app gets back the Properties object it held before this test.
            app.props = props;
            // onEDT needs a value to return.
            return null;
        });
    }
}

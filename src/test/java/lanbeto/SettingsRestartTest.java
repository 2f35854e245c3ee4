package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 20 and the first run: started on an empty folder the program saves settings.xml; what the
 * exit handler saves (properties, providers, EPG sources, channels, GUI mode, volume) comes back
 * after a restart.
 */
public class SettingsRestartTest {

    @TempDir
    static File dir;

    @Test
    public void whatTheExitSavesComesBackAfterARestart() throws Exception {
        LanbeTo app = TestApp.start(dir);
        assertTrue(new File(dir, "settings.xml").exists());

        Properties props = new Properties();
        props.guiLanguage = "Русский";
        props.udpxyServer = "127.0.0.1:4022";
        props.downloadEPGOnlyOn = "";
        props.zoomSDMedia = 1.5f;
        props.channelsWaitingTimeout = 7;
        ChannelInfo channel = fullChannel();
        TestApp.onEDT(() -> {
            app.props = new Properties(props);
            // rows as addNewProviderURL and addNewEPGURL add them
            ((DefaultTableModel) app.jtProvidersURLs.getModel()).addRow(new Object[] {"P", "http://127.0.0.1/p.xspf", "CP1251", true, "J", ""});
            ((DefaultTableModel) app.jtEPGURLs.getModel()).addRow(new Object[] {"J", "http://127.0.0.1/j.zip", true, "CP866", "CP1251", ""});
            app.alResultChannels.add(channel);
            app.setGUIMode(2);
            app.display.setVolumeValues(0.25f, true);
            // what the exit handler saves before System.exit
            ((Settings) get(app, "settings")).saveSettings("on exit");
            return null;
        });
        stop(app);

        LanbeTo again = TestApp.start(dir);
        assertTrue(again.props.equals(props));
        assertEquals(2, again.getGUIMode());
        assertEquals(0.25f, again.startupVolume);
        assertTrue(again.startupMute);
        ProviderData p = again.alProviders.get(0);
        assertEquals("P http://127.0.0.1/p.xspf CP1251 2 J", p.name + " " + p.url + " " + p.encoding + " " + p.format + " " + p.epgName);
        assertEquals(Boolean.TRUE, again.jtProvidersURLs.getValueAt(0, 3));
        EPGURLData e = again.alEPGURLs.get(0);
        assertEquals("J http://127.0.0.1/j.zip true CP866 CP1251", e.shortName + " " + e.url + " " + e.jtv + " " + e.fileEncoding + " " + e.dataEncoding);
        assertSameChannel(channel, again.alResultChannels.get(0));
    }
}

/*
 * Both tests use one app whose data folder is the shared temp folder, so settings.xml and the
 * provider playlists are all read from there. No order is set. Each test removes what it added,
 * leaving its list empty. Table edits go through the real cell editors, and modal dialogs are
 * answered with handlers registered before the click that opens them.
 */
package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Playlist providers and EPG sources: added with their dialogs, edited in their tables and
 * removed; each change reaches settings.xml and survives the reloads that follow.
 */
public class ProvidersAndEPGSourcesTest {

    /**
     * Static, so it serves as the app's data folder for both tests.
     */
    @TempDir
    static File dir;
    static LanbeTo app;

    @BeforeAll
    static void startApp() throws Exception {
        app = TestApp.start(dir);
    }

    /** Edits a cell of the table as the user does: select the row, type, and stop editing. */
    static void edit(JTable table, int row, int col, Object value) throws Exception {
        // Runs on the event thread and then waits for idle, so any work the edit sets off has
        // finished before the caller asserts.
        TestApp.run(() -> {
            table.setRowSelectionInterval(row, row);
            // Once editCellAt starts the editor, getEditorComponent returns it: a check box for
            // Boolean columns, a text field otherwise.
            table.editCellAt(row, col);
            // A value that is neither Boolean nor String fails the cast.
            if (value instanceof Boolean)
                ((JCheckBox) table.getEditorComponent()).setSelected((Boolean) value);
            else
                ((JTextField) table.getEditorComponent()).setText((String) value);
            // Stopping the edit commits the value to the table model; this is what lets the
            // program react to the change.
            table.getCellEditor().stopCellEditing();
        });
        TestApp.waitIdle(app);
    }

    /**
     * Must be called before the click that opens the dialog. The fields are looked up by their
     * private field names through reflection.
     */
    static void okDialog(Class<? extends JDialog> type, String nameField, String name, String urlField, String url) {
        answer(type::isInstance, w -> {
            try {
                ((JTextField) get(w, nameField)).setText(name);
                ((JTextField) get(w, urlField)).setText(url);
            } catch (Exception e) {
                // Consumer cannot throw checked exceptions, so reflection failures are wrapped.
                throw new IllegalStateException(e);
            }
            press(w, "OK");
        });
    }

    @Test
    public void providerAddedEditedAndRemoved() throws Exception {
        // Writes Prov.m3u with two channels into the data folder; the reload below reads it as the
        // playlist of provider "Prov".
        writeM3U(dir, "Prov", "Alpha", "Beta");
        okDialog(ProviderURLDialog.class, "jtfName", "Prov", "jtfURL", "http://127.0.0.1/prov.m3u");
        click(app, "button.tooltip.addNewPlaylist");
        click(app, "button.reloadFiles");
        assertEquals(2, app.alResultChannels.size());
        assertTrue(read(new File(dir, "settings.xml")).contains("name=\"Prov\""));

        // Column 1 is the URL. The new URL is expected in the provider, in its channels' provider
        // field, and in settings.xml.
        edit(app.jtProvidersURLs, 0, 1, "http://127.0.0.1/other.m3u");
        assertEquals("http://127.0.0.1/other.m3u", app.alProviders.get(0).url);
        assertEquals("http://127.0.0.1/other.m3u", app.alResultChannels.get(0).provider);
        assertTrue(read(new File(dir, "settings.xml")).contains("http://127.0.0.1/other.m3u"));

        // an empty name is refused with a message and rolled back
        answerInput(null);
        // The refusal shows an option pane, which answerInput(null) dismisses with its first
        // button without typing anything.
        edit(app.jtProvidersURLs, 0, 0, "");
        assertEquals("Prov", app.jtProvidersURLs.getValueAt(0, 0));
        assertEquals("Prov", app.alProviders.get(0).name);

        // The remove button acts on the selected row, so a row is selected first.
        TestApp.run(() -> app.jtProvidersURLs.setRowSelectionInterval(0, 0));
        click(app, "button.tooltip.removePlaylist");
        assertTrue(app.alProviders.isEmpty());
        assertEquals(0, app.jtProvidersURLs.getRowCount());
        assertFalse(read(new File(dir, "settings.xml")).contains("name=\"Prov\""));
        // The provider's channels stay in the list and are marked lost.
        assertTrue(app.alResultChannels.get(0).lost && app.alResultChannels.get(1).lost);
    }

    @Test
    public void epgSourceAddedEditedAndRemoved() throws Exception {
        okDialog(EPGURLDialog.class, "jtfEPGShortName", "E1", "jtfEPGUrl", "http://127.0.0.1/e1.xml.gz");
        click(app, "button.tooltip.addNewEPG");
        click(app, "button.reloadFiles");
        assertTrue(read(new File(dir, "settings.xml")).contains("shortName=\"E1\""));

        // Column 2 of the EPG table is the jtv check box.
        edit(app.jtEPGURLs, 0, 2, true);
        assertTrue(app.alEPGURLs.get(0).jtv);
        assertEquals(Boolean.TRUE, app.jtEPGURLs.getValueAt(0, 2));
        assertTrue(read(new File(dir, "settings.xml")).contains("jtv=\"true\""));

        TestApp.run(() -> app.jtEPGURLs.setRowSelectionInterval(0, 0));
        click(app, "button.tooltip.removeEPG");
        assertTrue(app.alEPGURLs.isEmpty());
        // "E1" is absent from the whole file, not just from the shortName attribute.
        assertFalse(read(new File(dir, "settings.xml")).contains("E1"));
    }
}

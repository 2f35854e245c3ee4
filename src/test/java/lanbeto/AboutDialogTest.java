/*
 * Starts the app in a temporary folder, arms a handler for the About dialog, clicks the display's
 * About button and checks the text and target of the link label it captured.
 */
package lanbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.Linkify;

/**
 * About: the display's About button opens the About dialog with the home page link.
 */
public class AboutDialogTest {

    @Test
    public void aboutButtonShowsTheHomePageLink(@TempDir File dir) throws Exception {
        LanbeTo app = TestApp.start(dir);
        AtomicReference<Linkify> link = new AtomicReference<>();
        // The handler is registered before the click so it is in place when the dialog window
        // appears. It keeps the first link label it finds and presses OK to close the dialog.
        SettingsKit.answer(w -> w instanceof AboutDialog, w -> {
            link.set(SettingsKit.find(w, Linkify.class, l -> true));
            SettingsKit.press(w, "OK");
        });
        String tip = LanbeTo.getMessage("display.controls.about");
        // The button is found by its tooltip and clicked later on the event dispatch thread, and
        // the test then polls until the handler has stored the label.
        SwingUtilities.invokeLater(() -> SettingsKit.find(app.jfMainWin, JButton.class, b -> tip.equals(b.getToolTipText())).doClick(0));
        TestApp.waitFor("the About dialog", () -> link.get() != null);
        assertTrue(link.get().getText().contains(LanbeTo.getMessage("aboutDialog.homePage")), link.get().getText());
        assertEquals("http://homepage.example", SettingsKit.get(link.get(), "url"));
    }
}

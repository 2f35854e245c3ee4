/*
 * Sets up one provider with three channels, edits them through the popup menu, a move button and a
 * middle click, then reloads and checks that each edit came back. The app and folder are static
 * and shared, set up once before the single test.
 */
package lanbeto;

import static lanbeto.SettingsKit.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import player.OSDScreen;

/**
 * Channel edits: from the popup menu, the move buttons and the middle click are saved and
 * come back from settings.xml when the channels are reloaded.
 */
public class ChannelEditsTest {

    @TempDir
    static File dir;
    static LanbeTo app;

    @BeforeAll
    static void startApp() throws Exception {
        writeM3U(dir, "Prov", "Alpha", "Beta", "Gamma");
        writeSettings(dir, "<Providers><Provider name=\"Prov\" url=\"http://127.0.0.1/prov.m3u\" encoding=\"UTF8\" format=\"1\" epgName=\"\"/></Providers>");
        app = TestApp.start(dir);
    }

    /**
     * Reads the live list by table position, so the result reflects the order after moves and
     * sorting.
     */
    static ChannelInfo ch(int i) {
        return app.alResultChannels.get(i);
    }

    @Test
    public void popupMenuMovesAndMiddleClickEditsSurviveTheReload() throws Exception {
        select(app, 0);
        menu(app, LanbeTo.getMessage("menuItem.hideSelectedChannels"));
        assertTrue(ch(0).hide);

        select(app, 1);
        answerInput("Bravo");
        menu(app, LanbeTo.getMessage("menuItem.renameChannel"));
        // Beta and Gamma are both selected, so the new group, the EPG shift, the deinterlace mode
        // and the radio flag all apply to both of them.
        select(app, 1, 2);
        answerInput("Films");
        menu(app, LanbeTo.getMessage("menuItem.addChannelsToNewGroup"));
        menu(app, "+2");
        menu(app, LanbeTo.getMessage("osd.deintMode.on"));
        menu(app, LanbeTo.getMessage("menuItem.setChannelsAsRadio"));
        // the new group is offered for the other channels
        select(app, 0);
        menu(app, "Films");

        // Moving the third channel up swaps Gamma and Beta, which gives the Alpha, Gamma, Beta
        // order checked after the reload.
        select(app, 2);
        click(app, "button.tooltip.moveSelectedChannelsUp");
        // a middle click on Alpha shows it again
        TestApp.run(() -> app.jtResultTable.dispatchEvent(new MouseEvent(app.jtResultTable, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), InputEvent.BUTTON2_MASK, 5, 2, 1, false, MouseEvent.BUTTON2)));
        // The middle click at x=5, y=2 lands on the first row, Alpha. Waiting for idle lets it be
        // handled before the reload starts.
        TestApp.waitIdle(app);

        click(app, "button.reloadFiles");
        assertEquals("Alpha", ch(0).name);
        assertEquals("Gamma", ch(1).name);
        assertEquals("Beta", ch(2).name);
        assertFalse(ch(0).hide);
        // The rename is stored in xbmcName while name stays Beta, which is why the order checks
        // use the original names.
        assertEquals("Bravo", ch(2).xbmcName);
        for (int i = 0; i < 3; i++)
            assertEquals("Films", ch(i).groupTitle);
        assertEquals(2, ch(1).tvgShift);
        assertEquals(OSDScreen.deintModes[1], ch(2).deintMode);
        assertTrue(!ch(0).radio && ch(1).radio && ch(2).radio);

        // Sorting all channels puts Beta before Gamma, and the saved settings.xml must list them
        // in that same order.
        menu(app, LanbeTo.getMessage("menuItem.sorting.allChannels"));
        assertEquals("Beta", ch(1).name);
        String saved = read(new File(dir, "settings.xml"));
        assertTrue(saved.indexOf("name=\"Beta\"") < saved.indexOf("name=\"Gamma\""));
    }
}

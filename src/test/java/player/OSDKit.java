package player;

import java.awt.event.KeyEvent;

import lanbeto.LanbeTo;
import lanbeto.SettingsKit;
import lanbeto.TestApp;

/**
 * Test helpers for the OSD jobs: the screen of a started program and keys sent to it.
 */
class OSDKit {

    /** The OSD screen of the program's display. */
    static OSDScreen osd(LanbeTo app) throws Exception {
        return ((Display) SettingsKit.get(app, "display")).osdScreen;
    }

    /** Sends a key press to the screen as AWT does. */
    static void key(OSDScreen osd, int keyCode) throws Exception {
        // No modifiers and no key character. The event is dispatched within invokeAndWait, so its
        // handling on the event thread is done when this returns.
        TestApp.run(() -> osd.dispatchEvent(new KeyEvent(osd, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

}

/*
 * Runs the tray icon test against a tray host, started as a separate process for the whole class.
 * The test goes through one cycle. The window shows after start, and an iconified event hides it.
 * The icon's first action listener shows it, and a second call to that listener hides it again.
 */
package lanbeto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tray icon: the tray icon shows and hides the main window, and minimising sends the window to the
 * tray. The X display needs a tray host; the test starts trayer (Debian package "trayer") on it.
 */
public class TrayTest {

    private static Process trayHost;

    @BeforeAll
    public static void startTrayHost() throws Exception {
        // Needs trayer on the path. SystemTray.isSupported is polled through TestApp.waitFor, so
        // setup fails after 30 seconds if no tray appears.
        trayHost = new ProcessBuilder("trayer").start();
        TestApp.waitFor("a system tray", () -> SystemTray.isSupported());
    }

    @AfterAll
    public static void stopTrayHost() {
        trayHost.destroy();
    }

    @Test
    public void trayIconTogglesTheWindowAndMinimisingHidesIt(@TempDir File dir) throws Exception {
        LanbeTo app = TestApp.start(dir);
        TrayIcon[] icons = TestApp.onEDT(() -> SystemTray.getSystemTray().getTrayIcons());
        assertEquals(1, icons.length);
        assertTrue(TestApp.onEDT(() -> app.jfMainWin.isShowing()));

        TestApp.run(() -> app.jfMainWin.dispatchEvent(new WindowEvent(app.jfMainWin, WindowEvent.WINDOW_ICONIFIED)));
        TestApp.waitFor("the window in the tray", () -> !app.jfMainWin.isShowing());

        TestApp.run(() -> icons[0].getActionListeners()[0].actionPerformed(new ActionEvent(icons[0], ActionEvent.ACTION_PERFORMED, "")));
        TestApp.waitFor("the window back", () -> app.jfMainWin.isShowing());

        // The hide is asserted at once, without waiting. It must therefore happen within the
        // listener call that invokeAndWait runs on the event thread.
        TestApp.run(() -> icons[0].getActionListeners()[0].actionPerformed(new ActionEvent(icons[0], ActionEvent.ACTION_PERFORMED, "")));
        assertFalse(TestApp.onEDT(() -> app.jfMainWin.isShowing()));
    }
}

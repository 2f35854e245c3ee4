package player;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;
import lanbeto.SettingsKit;
import lanbeto.TestApp;

/**
 * Signal check: the check of the selected channels marks the silent UDP group "no signal" and
 * takes the mark off the one a sender feeds.
 */
public class SignalCheckTest {

    @TempDir
    File dir;

    @Test
    public void checkMarksOnlyTheSilentChannel() throws Exception {
        String live = StreamKit.group();
        int port = StreamKit.freePort();
        StreamKit.send(live, port);
        LanbeTo app = StreamKit.start(dir, "Live", "udp://@" + live + ":" + port,
                "Silent", "udp://@" + StreamKit.group() + ":" + StreamKit.freePort());
        TestApp.run(() -> app.setChannelSignal("Live", "udp://@" + live + ":" + port, true));
        Display display = (Display) SettingsKit.get(app, "display");

        SettingsKit.select(app, 0, 1);
        // the channel popup menu, as a right click opens it
        String item = LanbeTo.getMessage("menuItem.scanSelectedChannels");
        SettingsKit.menu(app, item);
        // Waits for the start first, so the wait for the end cannot pass before the check begins.
        TestApp.waitFor("check started", () -> display.isCheckingStreamAlive());
        TestApp.waitFor("check done", () -> !display.isCheckingStreamAlive());

        // Two channels are expected when the check is done.
        TestApp.waitFor("flags", () -> app.alResultChannels.size() == 2);
        boolean[] noSignal = TestApp.onEDT(() -> {
            boolean[] flags = new boolean[2];
            for (ChannelInfo c : app.alResultChannels)
                flags[c.name.equals("Live") ? 0 : 1] = c.noSignal;
            return flags;
        });
        assertEquals("[false, true]", Arrays.toString(noSignal));
    }
}

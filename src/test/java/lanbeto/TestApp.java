package lanbeto;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program's main window the way LanbeTo.main does, with its data in a
 * folder of the test's own, and waits for it on the event thread.
 */
public class TestApp {

    /** Sets appDataDir and the logos folder under dir, then builds the main window on the EDT. */
    public static LanbeTo start(File dir) throws Exception {
        // Static fields, set before the window is built so that it starts on this folder. They
        // stay set for later tests in the same JVM.
        LanbeTo.appDataDir = dir.getAbsolutePath() + File.separator;
        File logos = new File(dir, "Logos");
        logos.mkdirs();
        LanbeTo.defaultLogosDir = logos.getAbsolutePath();
        LanbeTo app = onEDT(() -> new LanbeTo());
        waitIdle(app);
        return app;
    }

    /** Runs the call on the event thread and gives back its result. */
    public static <T> T onEDT(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // Any exception from the call, runtime ones included, is rethrown unchanged on the calling
        // thread. An Error reaches the caller wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Runs the action on the event thread. */
    public static void run(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** Waits until the condition holds, checked on the event thread; fails after 30 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // Must not be called on the event thread, where invokeAndWait throws. The condition is
        // checked every 50 ms, and once more after the deadline before failing.
        long end = System.currentTimeMillis() + 30000;
        while (!onEDT(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits until the timer has run its startup and reload stages and the program is idle. */
    public static void waitIdle(LanbeTo app) throws Exception {
        // Private fields read by reflection: renaming either one in LanbeTo makes this throw
        // NoSuchFieldException. Idle means not busy, stage 0 and no startup reload pending.
        java.lang.reflect.Field stage = LanbeTo.class.getDeclaredField("reloadAllDataStage");
        java.lang.reflect.Field reload = LanbeTo.class.getDeclaredField("startupReload");
        stage.setAccessible(true);
        reload.setAccessible(true);
        waitFor("idle", () -> {
            try {
                return !app.isBusy() && stage.getInt(app) == 0 && !reload.getBoolean(app);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}

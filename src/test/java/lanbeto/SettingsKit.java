package lanbeto;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Test helpers for the settings jobs: buttons of the main window, the channel popup menu, modal
 * dialogs answered from another thread, data files.
 */
public class SettingsKit {

    /** Writes a UTF-8 text file. */
    public static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Writes settings.xml with the given elements under the root, as the program saves it. */
    public static void writeSettings(File dir, String elements) throws Exception {
        // Elements go straight under the root, with no other wrapping.
        write(new File(dir, "settings.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Settings>" + elements + "</Settings>");
    }

    /** Writes a provider playlist where the downloader saves it: one channel per name, udp://@239.1.1.N:1234. */
    static void writeM3U(File dir, String provider, String... names) throws Exception {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < names.length; i++)
            sb.append("#EXTINF:-1,").append(names[i]).append("\nudp://@239.1.1.").append(i + 1).append(":1234\n");
        write(new File(dir, provider + ".m3u"), sb.toString());
    }

    /** Adds a provider the way addNewProviderURL does: to the list and as a row of the provider table. */
    static void addProvider(LanbeTo app, String name, String url, int format, String epgName) {
        ProviderData p = new ProviderData();
        p.name = name;
        p.url = url;
        p.encoding = "UTF8";
        p.format = format;
        p.epgName = epgName;
        app.alProviders.add(p);
        ((DefaultTableModel) app.jtProvidersURLs.getModel()).addRow(new Object[] {p.name, p.url, p.encoding, Boolean.valueOf(format == 2), epgName, ""});
    }

    public static Object get(Object o, String name) throws Exception {
        // Looks only at fields declared by the object's own class, not its superclasses; a missing
        // name throws.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** First component of the type under root that matches. */
    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        // Depth first with the root checked first; returns null when nothing matches.
        if (type.isInstance(root) && test.test(type.cast(root)))
            return type.cast(root);
        // A JMenu keeps its items in its popup, so they are not among its plain children.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component c : children) {
            T found = find(c, type, test);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Main window button whose text or tooltip is the message of the key. */
    static JButton button(LanbeTo app, String key) {
        String text = LanbeTo.getMessage(key);
        // Buttons that only show an icon carry the text as a tooltip.
        return find(app.jfMainWin, JButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
    }

    /** Clicks a main window button on the event thread and waits until the program is idle again. */
    static void click(LanbeTo app, String key) throws Exception {
        TestApp.run(() -> button(app, key).doClick());
        TestApp.waitIdle(app);
    }

    /** Opens the channel popup menu as a right click on the table does and clicks the item with the text. */
    public static void menu(LanbeTo app, String text) throws Exception {
        TestApp.run(() -> {
            // A release of button 3 marked as popup trigger, at (5, 5), as a right click on the
            // table produces.
            app.jtResultTable.dispatchEvent(new MouseEvent(app.jtResultTable, MouseEvent.MOUSE_RELEASED,
                    System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
            try {
                JPopupMenu popup = (JPopupMenu) get(app, "jpmResultChannles");
                JMenuItem item = find(popup, JMenuItem.class, i -> text.equals(i.getText()));
                // The popup is hidden first so it does not stay open after the item runs.
                popup.setVisible(false);
                item.doClick(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        TestApp.waitIdle(app);
    }

    /** Selects the rows of the channel table. */
    public static void select(LanbeTo app, int... rows) throws Exception {
        TestApp.run(() -> {
            app.jtResultTable.clearSelection();
            for (int r : rows)
                app.jtResultTable.addRowSelectionInterval(r, r);
        });
    }

    /**
     * Answers the next modal window that matches: polls from a Timer (the modal dialog pumps the
     * event queue) and runs the action on it once it is showing.
     */
    static void answer(Predicate<Window> which, Consumer<Window> action) {
        SwingUtilities.invokeLater(() -> {
            // After 20 seconds the timer stops without answering.
            long end = System.currentTimeMillis() + 20000;
            // A Swing Timer fires on the event thread, which the modal dialog's own loop keeps
            // serving while the click that opened it is blocked.
            Timer timer = new Timer(50, null);
            timer.addActionListener(e -> {
                if (System.currentTimeMillis() > end)
                    timer.stop();
                for (Window w : Window.getWindows())
                    if (w.isShowing() && which.test(w)) {
                        // Stopped before the action, so a window opened by the action is not
                        // answered again.
                        timer.stop();
                        action.accept(w);
                        return;
                    }
            });
            timer.start();
        });
    }

    /** Types the text (if any) into the next option pane dialog and presses its first button (OK, Yes). */
    static void answerInput(String text) {
        // An option pane dialog is recognised by the JOptionPane inside it.
        answer(w -> w instanceof JDialog && find(w, JOptionPane.class, p -> true) != null, w -> {
            JTextField field = find(w, JTextField.class, f -> true);
            if (field != null && text != null)
                field.setText(text);
            // The first button in component order.
            find(w, JButton.class, b -> true).doClick(0);
        });
    }

    /** Presses the button with the text in the next window of the type. */
    static void press(Window w, String text) {
        // Any AbstractButton with the text matches; if none does, this throws.
        find(w, AbstractButton.class, b -> text.equals(b.getText())).doClick(0);
    }
}

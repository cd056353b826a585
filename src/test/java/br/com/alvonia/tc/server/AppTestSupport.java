package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import br.org.mivenia.j18n.J18N;

/**
 * Starts the program as its main method does, in the test's own JVM (each test class runs in a JVM of
 * its own), with a fresh home folder, and offers the waits that window tests need.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Sets user.home to a new folder, writes the given config.properties lines, then runs main. */
    public static File start(String... settings) throws Exception {
        // A fresh folder each time means the program finds no config or database left by an
        // earlier test class; user.home must be set before main runs so that .tc-server is created
        // under it.
        File home = Files.createTempDirectory("tc-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        if (settings.length > 0) {
            File appDir = new File(home, ".tc-server");
            appDir.mkdirs();
            // Written only when settings are given, one key=value per line, in ISO-8859-1, the
            // encoding Properties.load reads from a stream. With no settings the program writes
            // its own defaults.
            Files.write(new File(appDir, "config.properties").toPath(), String.join("\n", settings).getBytes("ISO-8859-1"));
        }
        // The JVM of the test class before may still be closing and holding the program's ports.
        for (int port : new int[] {6500, 6503, 16510, 8080})
            waitFor(() -> canBind(port), 10000);
        // main returns before the window shows, so the wait below is needed before any test looks
        // at the window.
        Application.main(new String[0]);
        waitFor(() -> Application.getMainWindow() != null && Application.getMainWindow().isShowing(), 20000);
        // The servers are started by tasks that init queued on the event loop: wait until they have run.
        CountDownLatch initTasksDone = new CountDownLatch(1);
        // This task is queued behind the ones init queued, so the latch opens only after those
        // have run. The await has no timeout: a stuck loop hangs the test here.
        Application.EVENT_LOOP.invokeLater(initTasksDone::countDown);
        initTasksDone.await();
        return home;
    }

    private static boolean canBind(int port) {
        // Binding and closing at once tells whether the port is free; try-with-resources closes
        // the socket so this check never holds the port.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /** Waits until the condition holds; a busy machine gets three times the given time before it fails. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The time is tripled, so a timeoutMs of 5000 gives up only after 15000 ms.
        long end = System.currentTimeMillis() + 3 * timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met in " + 3 * timeoutMs + " ms");
            // The condition is polled every 50 ms on the test thread, not the event thread.
            Thread.sleep(50);
        }
    }

    /** Runs code on the event thread and returns its result. */
    public static <T> T onEdt(java.util.concurrent.Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // invokeAndWait throws if called on the event thread itself, so this must only be called
        // from the test thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception ex) {
                // Any exception, checked or not, is kept and rethrown on the test thread, so the
                // test fails with the real cause.
                error.set(ex);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Runs code later on the event thread, so a modal dialog it opens does not block the test. */
    public static void later(Runnable code) {
        // Returns at once, before the code runs.
        SwingUtilities.invokeLater(code);
    }

    /** Waits for a showing window of the given type that the predicate accepts. */
    public static <W extends Window> W window(Class<W> type, Predicate<W> accept, long timeoutMs) throws Exception {
        AtomicReference<W> found = new AtomicReference<>();
        waitFor(() -> {
            // Window.getWindows also lists closed windows; isShowing skips them. The first match
            // is taken.
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && accept.test(type.cast(w))) {
                    found.set(type.cast(w));
                    return true;
                }
            return false;
        }, timeoutMs);
        return found.get();
    }

    /** Waits for a JOptionPane dialog, closes it and returns its message. */
    public static String optionPaneMessage(long timeoutMs) throws Exception {
        JDialog dialog = window(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null, timeoutMs);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        // The dialog is disposed without a value being set, so only dialogs that don't care about
        // the answer should be closed this way.
        SwingUtilities.invokeAndWait(dialog::dispose);
        return String.valueOf(pane.getMessage());
    }

    /** Waits for a JOptionPane dialog, answers it as a click on the option would (e.g. JOptionPane.YES_OPTION), returns its message. */
    public static String answerOptionPane(int option, long timeoutMs) throws Exception {
        JDialog dialog = window(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null, timeoutMs);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        // Setting the value closes the dialog and returns the option to the code that opened it,
        // as a click on the button would.
        SwingUtilities.invokeAndWait(() -> pane.setValue(option));
        return String.valueOf(pane.getMessage());
    }

    /**
     * The main window's menu item reached through the given labels, as the code passes them to J18N.tr
     * (e.g. "Settings", "Security", "Change password"); an item shown as the label plus "..." matches too.
     */
    public static JMenuItem menuItem(String... path) {
        Component[] items = Application.getMainWindow().getJMenuBar().getComponents();
        JMenuItem found = null;
        for (String key : path) {
            String label = J18N.tr(key);
            // Reset for each level; if several items match, the last one wins.
            found = null;
            for (Component c : items)
                if (c instanceof JMenuItem && (label.equals(((JMenuItem) c).getText()) || (label + "...").equals(((JMenuItem) c).getText())))
                    found = (JMenuItem) c;
            if (found == null)
                fail("no menu item " + key);
            // Only a JMenu leads deeper. A plain item in the middle of the path leaves the search
            // at the same level.
            if (found instanceof JMenu)
                items = ((JMenu) found).getMenuComponents();
        }
        return found;
    }

    /** A value of the saved config.properties under the given home folder, read on the event thread that rewrites it. */
    public static String savedSetting(File home, String key) throws Exception {
        // Read on the event thread so it cannot overlap a rewrite of the file done there.
        return onEdt(() -> {
            Properties saved = new Properties();
            try (InputStream in = new FileInputStream(new File(home, ".tc-server/config.properties"))) {
                saved.load(in);
            }
            return saved.getProperty(key);
        });
    }

    /** The first descendant of the given type that the predicate accepts, or null. */
    public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> accept) {
        // Depth-first, parent before children, so a matching container is returned before anything
        // inside it.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && accept.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                C inner = find((Container) c, type, accept);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }
}

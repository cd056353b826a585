package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the program as its main method does, in the test's own JVM (each test class runs in a JVM of
 * its own), with a fresh home folder, and offers the waits that window tests need.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Sets user.home to a new folder, writes the given config.properties lines, then runs main. */
    public static File start(String... settings) throws Exception {
        File home = Files.createTempDirectory("tc-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        if (settings.length > 0) {
            File appDir = new File(home, ".tc-server");
            appDir.mkdirs();
            Files.write(new File(appDir, "config.properties").toPath(), String.join("\n", settings).getBytes("ISO-8859-1"));
        }
        Application.main(new String[0]);
        waitFor(() -> Application.getMainWindow() != null && Application.getMainWindow().isShowing(), 20000);
        return home;
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("condition not met in " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }

    /** Runs code on the event thread and returns its result. */
    public static <T> T onEdt(java.util.concurrent.Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null)
            throw error.get();
        return result.get();
    }

    /** Runs code later on the event thread, so a modal dialog it opens does not block the test. */
    public static void later(Runnable code) {
        SwingUtilities.invokeLater(code);
    }

    /** Waits for a showing window of the given type that the predicate accepts. */
    public static <W extends Window> W window(Class<W> type, Predicate<W> accept, long timeoutMs) throws Exception {
        AtomicReference<W> found = new AtomicReference<>();
        waitFor(() -> {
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
        SwingUtilities.invokeAndWait(dialog::dispose);
        return String.valueOf(pane.getMessage());
    }

    /** The first descendant of the given type that the predicate accepts, or null. */
    public static <C extends Component> C find(Container root, Class<C> type, Predicate<C> accept) {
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

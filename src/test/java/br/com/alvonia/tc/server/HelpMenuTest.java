/*
 * Opens Help > About, checks that its text names the version, the .tc-server folder under the test
 * home, the user and the OS, and closes it with OK. It then compares the manual copied into
 * .tc-server byte for byte with the bundled resource. Last, it clicks Help > Manual with
 * System.err captured and expects the printed IOException to mention the copy's path.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.AboutDialog;
import br.com.alvonia.tc.server.util.Environment;
import br.org.mivenia.j18n.J18N;

/** Help > About shows the version, folders, user and system; Help > Manual opens the manual copied to the app folder. */
class HelpMenuTest {

    @Test
    void aboutShowsTheEnvironmentAndManualOpensTheCopiedPdf() throws Exception {
        File home = AppTestSupport.start();

        JMenuItem about = AppTestSupport.menuItem("Help", "About");
        // The click runs later so the test thread can look for the dialog while it shows.
        AppTestSupport.later(about::doClick);
        AboutDialog dialog = AppTestSupport.window(AboutDialog.class, d -> true, 5000);
        String text = AppTestSupport.find(dialog, JTextArea.class, t -> true).getText();
        // Each part is checked on its own, so a failure message names the missing one.
        for (String part : new String[] {Application.VERSION, new File(home, ".tc-server").getAbsolutePath(),
                Environment.USER_NAME, Environment.OS_NAME})
            assertTrue(text.contains(part), part + " in " + text);
        JButton ok = AppTestSupport.find(dialog, JButton.class, b -> J18N.tr("OK").equals(b.getText()));
        // OK is clicked on the EDT, and the wait below covers the dialog's closing.
        AppTestSupport.onEdt(() -> { ok.doClick(); return null; });
        AppTestSupport.waitFor(() -> !dialog.isShowing(), 5000);

        File manual = new File(home, ".tc-server/" + Application.HELP_DOCUMENT_NAME);
        // A leading slash makes the resource lookup start at the classpath root.
        try (InputStream bundled = Application.class.getResourceAsStream("/" + Application.HELP_DOCUMENT_NAME)) {
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(manual.toPath()));
        }
        // Xvfb has no PDF viewer: Desktop.open of that copy fails with an IOException, which the item only prints.
        JMenuItem help = AppTestSupport.menuItem("Help", "Manual");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // Autoflush makes each println reach the buffer at once, before the output is read.
        System.setErr(new PrintStream(printed, true));
        try {
            AppTestSupport.onEdt(() -> { help.doClick(); return null; });
        } finally {
            // Restoring in finally keeps a failing click from leaving System.err redirected for
            // the rest of the run.
            System.setErr(err);
        }
        // Both the exception name and the copy's absolute path must appear, which shows the item
        // tried to open that very file.
        assertTrue(printed.toString().contains("IOException") && printed.toString().contains(manual.getAbsolutePath()), printed.toString());
    }
}

/*
 * Starts the program with its default settings and takes each of the three servers in turn through
 * its titled panel on the main window. It waits until the server runs (button reads Stop, port
 * field disabled), stops it and checks the old port refuses connections. It then types a new port
 * and starts it again, expecting the log line for that port and the port saved under the server's
 * setting key. At the end the first item of the log view's popup menu must be Clear and must empty
 * the log.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.util.LogView;
import br.org.mivenia.j18n.J18N;

/** Server tab: each server is stopped, then started on a port typed in its field; the log view follows; Clear empties it. */
class ServerTabTest {

    @Test
    void eachServerStopsAndStartsOnTheChosenPort() throws Exception {
        File home = AppTestSupport.start();
        LogView log = AppTestSupport.find(Application.getMainWindow().getContentPane(), LogView.class, v -> true);
        // Columns: panel title, default port, new port, setting key, log message format.
        Object[][] servers = {{"SC501 server", 6500, 6600, "LAST_PORT_501", "SC501 server is running on port %d"},
                {"SC504 server", 16510, 16600, "LAST_PORT_504", "SC504 server is running on port %d"},
                {"HTTP server", 8080, 8090, "LAST_PORT_HTTP", "HTTP server is running on port %d"}};
        for (Object[] server : servers) {
            int oldPort = (Integer) server[1], newPort = (Integer) server[2];
            JPanel panel = AppTestSupport.find(Application.getMainWindow().getContentPane(), JPanel.class,
                    p -> p.getBorder() instanceof TitledBorder && J18N.tr((String) server[0]).equals(((TitledBorder) p.getBorder()).getTitle()));
            JButton button = AppTestSupport.find(panel, JButton.class, b -> true);
            JTextField port = AppTestSupport.find(panel, JTextField.class, f -> true);
            // The servers start in the background at startup, hence the wait of up to 10 s before
            // the first click.
            AppTestSupport.waitFor(() -> J18N.tr("Stop").equals(button.getText()) && !port.isEnabled(), 10000);

            AppTestSupport.onEdt(() -> { button.doClick(); return null; });
            AppTestSupport.waitFor(() -> J18N.tr("Start").equals(button.getText()) && port.isEnabled(), 10000);
            assertFalse(listens(oldPort));
            // Setting the text and clicking in one EDT task makes the start read the new port.
            AppTestSupport.onEdt(() -> { port.setText(String.valueOf(newPort)); button.doClick(); return null; });
            AppTestSupport.waitFor(() -> J18N.tr("Stop").equals(button.getText()), 10000);
            AppTestSupport.waitFor(() -> log.getText().contains(J18N.tr((String) server[4], newPort)), 5000);
            // The saved port is the one the server reports bound.
            assertEquals(String.valueOf(newPort), AppTestSupport.savedSetting(home, (String) server[3]));
        }

        // Item 0 is taken as Clear; the next line checks its text.
        JMenuItem clear = (JMenuItem) log.getComponentPopupMenu().getComponent(0);
        assertEquals(J18N.tr("Clear"), clear.getText());
        AppTestSupport.onEdt(() -> { clear.doClick(); return null; });
        assertEquals("", log.getText());
    }

    /**
     * Any exception, such as a refused connection, counts as not listening; a socket that connects
     * is closed at once by the try-with-resources.
     */
    private static boolean listens(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}

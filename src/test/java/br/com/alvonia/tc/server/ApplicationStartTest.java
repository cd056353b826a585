/*
 * Starts the program through AppTestSupport.start with no config lines, so it runs on its default
 * settings. It then checks the main window, the four listening ports, and the files written under
 * the fresh home folder.
 */
package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.Socket;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.MainApplicationWindow;

/** The program started as main starts it, with the default settings. */
class ApplicationStartTest {

    @Test
    void mainOpensTheWindowAndStartsTheFourServers() throws Exception {
        File home = AppTestSupport.start();
        MainApplicationWindow window = Application.getMainWindow();

        JTabbedPane tabs = AppTestSupport.find(window.getContentPane(), JTabbedPane.class, t -> true);
        assertEquals(2, tabs.getTabCount());
        assertNotNull(AppTestSupport.find(window.getContentPane(), JTree.class, t -> true));
        // The audio evaluation check refuses, and the window says so.
        assertNotNull(AppTestSupport.find(window.getContentPane(), JLabel.class,
                l -> l.isVisible() && "Audio evaluation period expired.".equals(l.getText())));

        // start already waited until these ports could be bound before main ran, so a connection
        // that succeeds here means the program itself is now listening on each one.
        for (int port : new int[] {6500, 6503, 16510, 8080}) {
            AppTestSupport.waitFor(() -> canConnect(port), 10000);
        }
        assertTrue(new File(home, ".tc-server/config.properties").isFile());
        assertTrue(new File(home, ".tc-server/Alvonia_Manual_Do_Usuario_v2.6.0.pdf").length() > 0);
    }

    /**
     * Any failure to connect, refused or otherwise, counts as not yet listening, so waitFor keeps
     * polling up to three times 10000 ms.
     */
    private static boolean canConnect(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}

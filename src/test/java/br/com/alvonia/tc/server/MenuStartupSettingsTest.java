package br.com.alvonia.tc.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.net.Socket;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.util.LogView;
import br.org.mivenia.j18n.J18N;

/**
 * Settings > Minimize to tray and Autoinit SC501 / SC504 / HTTP server: saved off before the start, the
 * servers stay stopped (the update server always starts) and the items unticked; ticking them saves them.
 */
class MenuStartupSettingsTest {

    @Test
    void savedAutoinitOffKeepsTheServersStoppedAndTheItemsSaveTheirState() throws Exception {
        File home = AppTestSupport.start("AUTO_INIT_501=0", "AUTO_INIT_504=0", "AUTO_INIT_HTTP=0", "MINIMIZE_TO_TRAY=0");
        // The update server always starts, and its start is the last one init queues with these settings.
        LogView log = AppTestSupport.find(Application.getMainWindow().getContentPane(), LogView.class, v -> true);
        // Once the port 6503 line is logged, init has queued all its starts, so the closed ports
        // checked below are not a timing race.
        AppTestSupport.waitFor(() -> log.getText().contains(J18N.tr("SC501 server is running on port %d", 6503)), 10000);
        // None of the ports checked here may accept a connection; 6500 and 8080 are the SC501 and
        // HTTP ports the other tests connect to.
        for (int port : new int[] {6500, 16510, 8080})
            assertFalse(listens(port), "port " + port);

        String[][] items = {{"Minimize to tray", "MINIMIZE_TO_TRAY"}, {"Autoinit SC501 server", "AUTO_INIT_501"},
                {"Autoinit SC504 server", "AUTO_INIT_504"}, {"Autoinit HTTP server", "AUTO_INIT_HTTP"}};
        for (String[] item : items) {
            JMenuItem menuItem = AppTestSupport.menuItem("Settings", item[0]);
            // Each item must start unticked, since its setting was saved as 0. One click must tick
            // it and save "1".
            assertFalse(menuItem.isSelected(), item[0]);
            AppTestSupport.onEdt(() -> { menuItem.doClick(); return null; });
            assertEquals("1", AppTestSupport.savedSetting(home, item[1]), item[0]);
        }
    }

    /**
     * Any failure to connect, refused or otherwise, counts as not listening.
     */
    private static boolean listens(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}

/*
 * Checks that the TCP/IP and Miscellaneous dialogs of SC504 terminals show what the terminal
 * reports and write the user's changes back to it. Each test connects a TerminalStandIn, selects
 * its tree node and opens the dialog from the popup menu. It then waits until the fields are
 * filled from the terminal's replies, edits them on the event thread and checks the terminal's
 * resulting state. The small helpers find text fields, check boxes and the spinner by searching
 * the dialog's component tree.
 */
package br.com.alvonia.tc.server.sc504;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static br.com.alvonia.tc.server.sc504.TerminalGui.answer;
import static br.com.alvonia.tc.server.sc504.TerminalGui.click;
import static br.com.alvonia.tc.server.sc504.TerminalGui.hangUp;
import static br.com.alvonia.tc.server.sc504.TerminalGui.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.gui.ConfigMiscDialog;
import br.com.alvonia.tc.server.gui.ConfigTcpIpDialog;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;

/** Terminal configuration > TCP/IP and Miscellaneous of SC504 terminals: read from and written to the terminal. */
class Sc504SettingsTest {

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.start("LOCALE=en");
    }

    @Test
    void tcpIpSettingsAreReadAndWrittenThenTheTerminalRestarts() throws Exception {
        TerminalStandIn t = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "506", "0");
        // Set before the dialog opens, so the gateway field can only show it once the terminal's
        // reply has been read.
        t.gateway = "127.0.0.254";
        select(t);
        click("TCP/IP...");
        ConfigTcpIpDialog dialog = window(ConfigTcpIpDialog.class, d -> true, 5000);
        // IP, netmask, gateway, name, DNS, MAC as the terminal reports them
        waitFor(() -> "127.0.0.254".equals(fields(dialog).get(2).getText()), 5000);
        assertEquals(List.of("127.0.0.2", "255.255.255.0", "127.0.0.254", t.name, "0.0.0.0"),
                onEdt(() -> fields(dialog).stream().limit(5).map(JTextField::getText).toList()));

        // an invalid IP disables Save
        AbstractButton save = find(dialog, AbstractButton.class, b -> "Save".equals(b.getText()));
        // Save must be enabled first, so that its turning off below is caused by the bad address.
        waitFor(save::isEnabled, 5000);
        onEdt(() -> {
            // Only three parts, and 300 is over 255, so this is not a valid IPv4 address.
            fields(dialog).get(0).setText("300.1.2");
            return null;
        });
        assertFalse(onEdt(save::isEnabled));

        onEdt(() -> {
            fields(dialog).get(0).setText("10.0.0.7");
            // Field 3 is the name.
            fields(dialog).get(3).setText("CAIXA-1");
            return null;
        });
        click(dialog, "Save");
        // the setup is taken, then the terminal is told to restart while the message is read
        assertNotNull(t.awaitMessage(0, m -> m.code == 0x79, 5000));
        assertEquals("Settings saved! The terminal will restart", answer(5000));
        // The new address and name reach the terminal, while the server port it is told stays
        // 16510.
        assertEquals("10.0.0.7", t.config[TerminalStandIn.TERMINAL_IP]);
        assertEquals("CAIXA-1", t.name);
        assertEquals(16510, t.serverPort);
        // After the restart the connection closes and the terminal's node leaves the tree.
        waitFor(() -> !t.isConnected(), 5000);
        waitFor(() -> TerminalGui.get(() -> TerminalGui.node(t) == null), 5000);
    }

    @Test
    void miscellaneousSettingsAreReadAndWritten() throws Exception {
        TerminalStandIn t = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "508", "0");
        select(t);
        click("Miscellaneous...");
        ConfigMiscDialog dialog = window(ConfigMiscDialog.class, d -> true, 5000);
        JSlider brightness = find(dialog, JSlider.class, s -> true);
        // Initial values read from the terminal are brightness 100 and a display time of 5; the
        // spinner holds a Short, so 5 is compared as one.
        waitFor(() -> brightness.getValue() == 100 && spinner(dialog).getValue().equals((short) 5), 5000);
        assertTrue(check(dialog, "Enable presence sensor").isSelected());
        onEdt(() -> {
            check(dialog, "Enable presence sensor").setSelected(false);
            brightness.setValue(60);
            // The other slider is any one but brightness, which is the first that find meets.
            find(dialog, JSlider.class, s -> s != brightness).setValue(40);
            spinner(dialog).setValue(7);
            return null;
        });
        click(dialog, "OK");
        // The writes arrive asynchronously, so all are awaited together, and the asserts that
        // follow name the one that differs. The expected 0, 60 and 40 are the unchecked sensor and
        // the two slider values entered above, and 7 is the new display time.
        waitFor(() -> !dialog.isShowing() && t.exhibitionTime == 7 && Integer.valueOf(0).equals(t.settings.get(0xAA))
                && Integer.valueOf(60).equals(t.settings.get(0xB6)) && Integer.valueOf(40).equals(t.settings.get(0xB2))
                && Integer.valueOf(1).equals(t.settings.get(0xAE)), 5000);
        assertEquals(0, t.settings.get(0xAA));
        assertEquals(60, t.settings.get(0xB6));
        assertEquals(40, t.settings.get(0xB2));
        assertEquals(1, t.settings.get(0xAE));
        assertEquals(7, t.exhibitionTime);
        hangUp(t);

        // TC_504: keyboard and card reader instead
        TerminalStandIn t504 = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "504", "0");
        select(t504);
        click("Miscellaneous...");
        ConfigMiscDialog dialog504 = window(ConfigMiscDialog.class, d -> true, 5000);
        // the display time is read last; its reply enables the dialog
        waitFor(() -> check(dialog504, "Enable keyboard").isSelected() && spinner(dialog504).getValue().equals((short) 5), 5000);
        // The keyboard box starts checked and the card box unchecked, so the edits below flip
        // both.
        assertFalse(check(dialog504, "Enable card").isSelected());
        onEdt(() -> {
            check(dialog504, "Enable keyboard").setSelected(false);
            check(dialog504, "Enable card").setSelected(true);
            return null;
        });
        click(dialog504, "OK");
        // Unchecking keyboard and checking card must show up as 0 and 1 under the two keys.
        waitFor(() -> !dialog504.isShowing() && Integer.valueOf(0).equals(t504.settings.get(0x33))
                && Integer.valueOf(1).equals(t504.settings.get(0x43)), 5000);
        assertEquals(0, t504.settings.get(0x33));
        assertEquals(1, t504.settings.get(0x43));
        hangUp(t504);
    }

    /**
     * The predicate adds each field it is offered and answers false, so no field ever matches and
     * the search goes on. The list ends up holding the fields in the order find visits them, which
     * the index-based lookups above rely on.
     */
    private static List<JTextField> fields(Container root) {
        List<JTextField> all = new ArrayList<>();
        find(root, JTextField.class, f -> all.add(f) && false);
        return all;
    }

    /**
     * The check box whose text equals the given label exactly.
     */
    private static JCheckBox check(Container root, String text) {
        return find(root, JCheckBox.class, c -> text.equals(c.getText()));
    }

    /**
     * The first spinner that find meets in the dialog.
     */
    private static JSpinner spinner(Container root) {
        return find(root, JSpinner.class, s -> true);
    }
}

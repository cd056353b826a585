/*
 * Drives the server's Swing GUI end to end for firmware updates, one test per terminal model. A
 * TerminalStandIn connects over loopback, then the test opens Update Devices, types the admin
 * password, picks that terminal and a firmware file in UpdateDialog, presses Send and answers Yes.
 * It then checks what reaches the terminal: a message payload, blocks after a reconnect to port
 * 6503, bytes written to its listening port, or a stored file. The helpers must run in the order
 * connect, openLogin, login, send, because send reads the type and dialog fields the earlier steps
 * set.
 */
package br.com.alvonia.tc.server.gui;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.later;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.optionPaneMessage;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.org.mivenia.j18n.J18N;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;
import stubs.TerminalStandIn.Message;

/** Update > Update Devices: the admin password, then each firmware route of UpdateDialog against the stand-in. */
class FirmwareUpdateTest {

    /**
     * Shared by every test; files of the same name are overwritten on each run.
     */
    static File dir;
    /**
     * Set by connect and read by closeAll after each test.
     */
    TerminalStandIn terminal;
    /**
     * The model the program lists the terminal as; send uses its market name to pick the combo box
     * entry.
     */
    TerminalType type;
    UpdateDialog dialog;

    @BeforeAll
    static void start() throws Exception {
        dir = new File(AppTestSupport.start("LOCALE=en"), "firmware");
        dir.mkdirs();
    }

    @AfterEach
    void closeAll() throws Exception {
        // Null when a test fails before login returns.
        if (dialog != null)
            onEdt(() -> {
                dialog.dispose();
                return null;
            });
        if (terminal != null)
            terminal.close();
    }

    @Test
    void eModelGetsTheFileAfterUpdateFirmwareThenFinish() throws Exception {
        connect(Dialect.SC501, 6500, "tc506e", "1.00", TerminalType.TC_506_E);
        File file = firmware("fw.bin", 100_000);
        // A wrong password only warns; the right one opens the update dialog.
        JDialog login = openLogin();
        // Queued with later so the test thread stays free to read the warning that the click
        // raises.
        later(() -> typePassword(login, "wrong"));
        assertEquals(J18N.tr("Invalid password"), optionPaneMessage(5000));
        dialog = login(login);
        send(file);

        Message update = terminal.awaitMessage(0, m -> m.id.equals("#updatefirmware"), 10000);
        assertNotNull(update);
        // With a zero timeout the recorded messages are scanned once with no wait, so #alwayslive
        // must already have arrived when #updatefirmware did.
        assertNotNull(terminal.awaitMessage(0, m -> m.id.equals("#alwayslive"), 0));
        assertNotNull(terminal.awaitMessage(0, m -> m.id.equals("#finishupdatefirmware"), 15000));
        // The #updatefirmware payload must be the file byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), update.payload);
        waitFor(() -> find(dialog, JLabel.class, l -> J18N.tr("Firmware updated successfully").equals(l.getText())) != null, 5000);
    }

    /** A file name typed in the chooser that does not exist: the E model is asked, and the dialog says the update failed. */
    @Test
    void eModelWithAMissingFileShowsTheUpdateFailed() throws Exception {
        connect(Dialect.SC501, 6500, "tc506e", "1.00", TerminalType.TC_506_E);
        dialog = login(openLogin());
        send(new File(dir, "missing.bin"));

        waitFor(() -> find(dialog, JLabel.class, l -> J18N.tr("Firmware update failed").equals(l.getText())) != null, 10000);
    }

    @Test
    void sModelReconnectsToTheUpdateServerAndGetsSBlocks() throws Exception {
        connect(Dialect.SC501, 6500, "tc506s", "3.40", TerminalType.TC_506_S);
        File file = firmware("fw.ger", 40_000);
        dialog = login(openLogin());
        send(file);

        assertNotNull(terminal.awaitMessage(0, m -> m.id.equals("#update2533"), 10000));
        // The server drops the session after #update2533, as the restarting terminal would see it.
        waitFor(() -> !terminal.isConnected(), 5000);
        // The terminal restarts into its updater, which dials the update server.
        int from = terminal.mark();
        terminal.reconnect(6503);
        Message block = terminal.awaitMessage(from, m -> m.id.equals("#fw"), 10000);
        assertNotNull(block);
        assertEquals("#fw\0", block.text);
        // A 40,000-byte file arrives in one 65,536-byte block, and only the first 40,000 bytes are
        // compared.
        assertEquals(65536, block.payload.length);
        assertArrayEquals(Files.readAllBytes(file.toPath()), Arrays.copyOf(block.payload, 40_000));
        // The closed session left the list of online terminals even though the terminal came straight back.
        waitFor(() -> Application.SERVER_MANAGER.getClients().stream().noneMatch(tc -> tc.getType() == type), 5000);
    }

    /** 3.31S, the first G2S version, is offered for update and takes the S route. */
    @Test
    void tc406OnTheFirstG2sVersionTakesTheSRoute() throws Exception {
        connect(Dialect.SC501, 6500, "tc406", "3.31S", TerminalType.TC_406);
        dialog = login(openLogin());
        send(firmware("fw406s.ger", 40_000));
        assertNotNull(terminal.awaitMessage(0, m -> m.id.equals("#update2533"), 10000));
    }

    @Test
    void olderTc406IsCalledOnItsPort6502ThenGetsBpg2Blocks() throws Exception {
        // Listens on the terminal's update port before connecting, so the server's dial-out to
        // 6502 finds a listener; try-with-resources closes it.
        try (TerminalStandIn.UpdatePort port = TerminalStandIn.listen(TerminalStandIn.UPDATE_PORT)) {
            connect(Dialect.SC501, 6500, "tc406", "1.50", TerminalType.TC_406);
            File file = firmware("fw406.ger", 100_000);
            dialog = login(openLogin());
            send(file);

            // The update command arrives on the listening port, not on the main connection.
            assertTrue(port.await("#update2533", 10000));
            int from = terminal.mark();
            terminal.reconnect(6503);
            Message block = terminal.awaitMessage(from, m -> m.id.equals("#fw"), 10000);
            assertNotNull(block);
            assertEquals("#fw0\0", block.text);
            // 100,000 bytes take two 65,536-byte blocks, hence 131,072.
            assertEquals(131072, block.payload.length);
            assertArrayEquals(Files.readAllBytes(file.toPath()), Arrays.copyOf(block.payload, 100_000));
        }
    }

    @Test
    void tc506MidiaGetsTheFileInItsUpdateFolder() throws Exception {
        // SC504 terminals use the binary protocol on port 16510.
        connect(Dialect.SC504, 16510, "506", "100", TerminalType.TC_506_MIDIA);
        File file = firmware("fw.tar.gz", 50_000);
        dialog = login(openLogin());
        send(file);

        // The terminal keys received files by destination path, here the UPDATE folder plus the
        // file name.
        waitFor(() -> terminal.files.containsKey("UPDATE/fw.tar.gz"), 10000);
        assertArrayEquals(Files.readAllBytes(file.toPath()), terminal.files.get("UPDATE/fw.tar.gz"));
    }

    /** Connects the stand-in and waits until the program lists it (the server adds it on its event loop). */
    private void connect(Dialect dialect, int port, String type, String version, TerminalType listedAs) throws Exception {
        terminal = TerminalStandIn.connect(dialect, "127.0.0.1", port, type, version);
        this.type = listedAs;
        // Matches on type only, so the terminal counts as listed as soon as any client of that
        // model is listed.
        waitFor(() -> Application.SERVER_MANAGER.getClients().stream().anyMatch(tc -> tc.getType() == listedAs), 5000);
    }

    private static File firmware(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeded with the size, so a given size always yields the same bytes and runs are
        // reproducible.
        new Random(size).nextBytes(data);
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    /** Clicks Update > Update Devices and returns the password prompt. */
    private static JDialog openLogin() throws Exception {
        MainApplicationWindow main = Application.getMainWindow();
        JMenuItem item = onEdt(() -> {
            // Walks every menu of the bar; separators come back as null items and are skipped.
            for (int i = 0; i < main.getJMenuBar().getMenuCount(); i++)
                for (int j = 0; j < main.getJMenuBar().getMenu(i).getItemCount(); j++) {
                    JMenuItem it = main.getJMenuBar().getMenu(i).getItem(j);
                    if (it != null && J18N.tr("Update Devices").equals(it.getText()))
                        return it;
                }
            return null;
        });
        later(item::doClick);
        // Takes the first AuthenticationAdminDialog shown within 5 s.
        return window(AuthenticationAdminDialog.class, d -> true, 5000);
    }

    private static void typePassword(JDialog login, String password) {
        // Uses the first password field, then submits through the root pane's default button as
        // Enter would.
        find(login.getContentPane(), JPasswordField.class, f -> true).setText(password);
        login.getRootPane().getDefaultButton().doClick();
    }

    /** Types the program's password and returns the update dialog it opens. */
    private static UpdateDialog login(JDialog login) throws Exception {
        // The program's default password, which opens the dialog only when no other password has
        // been set.
        later(() -> typePassword(login, ApplicationSettings.DEFAULT_PASSWORD));
        return window(UpdateDialog.class, d -> true, 5000);
    }

    /** Picks the terminal of the given type and the file (through the dialog's file chooser), then Send and Yes. */
    private void send(File file) throws Exception {
        JComboBox<?> terminals = find(dialog.getContentPane(), JComboBox.class, c -> true);
        // Entries begin with the market name in brackets, and the first match is selected.
        String item = "[" + type.getMarketName() + "]";
        assertTrue(onEdt(() -> {
            for (int i = 0; i < terminals.getItemCount(); i++)
                if (String.valueOf(terminals.getItemAt(i)).startsWith(item)) {
                    terminals.setSelectedIndex(i);
                    return true;
                }
            return false;
        }), "terminal listed");
        JButton select = find(dialog.getContentPane(), JButton.class, b -> "...".equals(b.getText()));
        later(select::doClick);
        // The chooser's own dialog is recognised by the JFileChooser inside it.
        JDialog chooserDialog = window(JDialog.class, d -> find(d.getContentPane(), JFileChooser.class, c -> true) != null, 5000);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog.getContentPane(), JFileChooser.class, c -> true);
            chooser.setSelectedFile(file);
            // Setting the file and approving it skips the chooser's text field, so a file that
            // does not exist is accepted too, which the missing-file test uses.
            chooser.approveSelection();
            return null;
        });
        JButton sendButton = find(dialog.getContentPane(), JButton.class, b -> J18N.tr("Send").equals(b.getText()));
        // Clicking before Send is enabled would do nothing, so the test waits for it first.
        waitFor(sendButton::isEnabled, 5000);
        later(sendButton::doClick);
        JDialog confirm = window(JDialog.class, d -> find(d.getContentPane(), JOptionPane.class, p -> true) != null, 5000);
        onEdt(() -> {
            // Setting the option pane's value answers Yes as a click would and closes the modal
            // confirmation, which lets the send go ahead.
            find(confirm.getContentPane(), JOptionPane.class, p -> true).setValue(JOptionPane.YES_OPTION);
            return null;
        });
    }
}

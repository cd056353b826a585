/*
 * Runs SC504 terminals against the started program over port 16510. It covers identification on
 * connect, staying listed through live polling, the Always live, Restart Terminal and Close
 * connection menu items, and scan answers built from the product database. TerminalStandIn records
 * what the server sends as Message objects with a code and payload. Each check looks only at
 * messages after a mark taken just before its action.
 */
package br.com.alvonia.tc.server.sc504;

import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.sc504.TerminalGui.click;
import static br.com.alvonia.tc.server.sc504.TerminalGui.hangUp;
import static br.com.alvonia.tc.server.sc504.TerminalGui.item;
import static br.com.alvonia.tc.server.sc504.TerminalGui.node;
import static br.com.alvonia.tc.server.sc504.TerminalGui.select;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;
import stubs.TerminalStandIn.Message;

/** SC504 terminals (port 16510) against the started program: handshake, device tree, popup menu, scans. */
class Sc504TerminalTest {

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.start("LOCALE=en");
    }

    /**
     * Version "0" for every terminal but the first test's.
     */
    private static TerminalStandIn connect(String type) throws Exception {
        return TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, type, "0");
    }

    @Test
    void identifiedTerminalIsListedKeptByLiveAndHandledFromItsPopupMenu() throws Exception {
        // Type 504 and version 7, which the connection must report as TC_504 and "7".
        TerminalStandIn t = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "504", "7");
        AbstractTcConnection connection = select(t);
        assertEquals(TerminalType.TC_504, connection.getTerminalType());
        assertEquals("7", connection.getTerminal().getTerminalVersion());
        // Both sides are upper-cased, so the case of the hex letters does not matter.
        assertEquals(t.mac.toUpperCase(), connection.getTerminal().getMacAddress().toUpperCase());
        assertTrue(t.continueAccepted);

        // Past the 15 s idle timeout: the IDvLive polls keep the terminal connected and listed.
        Thread.sleep(16000);
        // At least one message with code 0x11 must have reached the terminal during the wait.
        assertTrue(t.messages(0).stream().anyMatch(m -> m.code == 0x11));
        assertTrue(t.isConnected());
        assertNotNull(node(t));

        int from = t.mark();
        click("Always live");
        Message on = t.awaitMessage(from, m -> m.code == 0x1D, 3000);
        // A first click sends code 0x1D with 1,0,0,0, and the server then stops its own live
        // timer.
        assertArrayEquals(new byte[] { 1, 0, 0, 0 }, on.payload);
        waitFor(() -> !connection.isLiveTimerActive(), 3000);
        assertTrue(item("Always live").isSelected());
        from = t.mark();
        click("Always live");
        // A second click sends all zeros, and the timer runs again.
        assertArrayEquals(new byte[] { 0, 0, 0, 0 }, t.awaitMessage(from, m -> m.code == 0x1D, 3000).payload);
        waitFor(connection::isLiveTimerActive, 3000);

        // Restart: the terminal gets the reboot key and its success reply makes the server close.
        from = t.mark();
        click("Restart Terminal");
        Message restart = t.awaitMessage(from, m -> m.code == 0x79, 3000);
        assertArrayEquals(new byte[] { (byte) 0xCC, (byte) 0xA5, 0x33, 0x5A }, restart.payload);
        waitFor(() -> !t.isConnected(), 5000);
        waitFor(() -> TerminalGui.get(() -> node(t) == null), 5000);

        // The restarted terminal is gone, so a fresh one is connected to try Close connection.
        TerminalStandIn again = connect("504");
        select(again);
        click("Close connection");
        waitFor(() -> !again.isConnected(), 5000);
        waitFor(() -> TerminalGui.get(() -> node(again) == null), 5000);
    }

    @Test
    void scansAreAnsweredFromTheProductDatabase() throws Exception {
        // Prices are stored as strings with a decimal comma and must come back unchanged.
        Product.getCurrentDao().save(new Product().setBarcode("7891234567890").setDescription("Cafe 500g")
                .setPrice1("9,99").setPrice2("8,50"));

        // Types 508 and 506 get text answers: a first message coded 0x21, with texts in the order
        // barcode, description, two labels, two prices.
        for (String type : new String[] { "508", "506" }) {
            TerminalStandIn t = connect(type);
            List<Message> shown = t.scan("7891234567890", 5000);
            assertEquals(0x21, shown.get(0).code);
            assertEquals(List.of("7891234567890", "Cafe 500g", "Price", "Custom price", "9,99", "8,50"), TerminalStandIn.texts(shown));
            // An unknown barcode gets just the text "Not found".
            assertEquals(List.of("Not found"), TerminalStandIn.texts(t.scan("000", 5000)));
            hangUp(t);
        }

        // TC_504: the screen drawn into one 320x240 image (palette + indices).
        TerminalStandIn t = connect("504");
        List<Message> shown = t.scan("7891234567890", 5000);
        assertEquals(1, shown.size());
        assertEquals(0x25, shown.get(0).code);
        // 768 + 320 * 240 = 768 + 76800 = 77568 bytes.
        assertEquals(768 + 320 * 240, shown.get(0).payload.length);
        List<Message> notFound = t.scan("000", 5000);
        assertEquals(0x25, notFound.get(0).code);
        // The not-found answer must carry different bytes than the product screen.
        assertFalse(Arrays.equals(shown.get(0).payload, notFound.get(0).payload)); // a screen of its own
        hangUp(t);
    }
}

/*
 * Fills precos with one row and starts the program on ExternalDb.settings with the right password.
 * It checks that the terminal's reply comes from the server and that Add Product is disabled. No
 * dialog is used: the saved settings alone select the external database.
 */
package br.com.alvonia.tc.server.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import stubs.TerminalStandIn;

/** The program started with the external database saved in its settings (DB_MODE 1, user and password encrypted). */
class ExternalJdbcStartTest {

    @Test
    void theSavedServerAnswersTheTerminal() throws Exception {
        ExternalDb.table("789700", "Farinha", "6,40", "5,90");
        AppTestSupport.start(ExternalDb.settings(ExternalDb.PASSWORD));
        TerminalStandIn terminal = TerminalStandIn.connect(TerminalStandIn.Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00");
        // Farinha, 6,40 and 5,90 give "#Farinha|6,40 5,90".
        assertEquals("#Farinha|6,40 5,90", terminal.query("789700", 5000));
        assertFalse(ProductGui.button(ProductGui.productsTab(), "Add Product").isEnabled());
    }
}

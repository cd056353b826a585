/*
 * Checks that the program falls back to the internal database when the saved external database
 * refuses it. The precos table holds barcode 789800, and the program starts with the saved
 * external settings but the password "wrong". It then keeps working on the internal database: the
 * terminal gets "#nfound", the current DAO is the internal one, and Add Product is enabled.
 */
package br.com.alvonia.tc.server.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.dao.JdbcProductDao;
import br.com.alvonia.tc.server.dao.Product;
import stubs.TerminalStandIn;

/** A saved external database that refuses the program at start: it goes on with the internal database. */
class ExternalJdbcFallbackTest {

    @Test
    void aServerThatRefusesFallsBackToTheInternalDatabase() throws Exception {
        ExternalDb.table("789800", "Fuba", "3,30", null);
        AppTestSupport.start(ExternalDb.settings("wrong"));
        TerminalStandIn terminal = TerminalStandIn.connect(TerminalStandIn.Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00");
        // The row exists on the server, so "#nfound" shows the query went to the internal database
        // instead.
        assertEquals("#nfound", terminal.query("789800", 5000));
        assertTrue(Product.getCurrentDao() instanceof JdbcProductDao.InternalJdbcProductDao);
        assertTrue(ProductGui.button(ProductGui.productsTab(), "Add Product").isEnabled());
    }
}

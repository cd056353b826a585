/*
 * Two ordered tests share one started program, Products tab, table and terminal through static
 * fields, so the second test needs the state the first leaves. The first fills the JDBC fields and
 * column mapping. It checks Test Connection with a wrong and then a right password, and saves with
 * OK. It then checks the terminal, the table, the disabled Add Product and the encrypted saved
 * settings. The second chooses Internal again and checks that all of these return to the internal
 * state.
 */
package br.com.alvonia.tc.server.gui;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static br.com.alvonia.tc.server.gui.ProductGui.answer;
import static br.com.alvonia.tc.server.gui.ProductGui.button;
import static br.com.alvonia.tc.server.gui.ProductGui.click;
import static br.com.alvonia.tc.server.gui.ProductGui.edt;
import static br.com.alvonia.tc.server.gui.ProductGui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.util.CryptoUtil;
import stubs.TerminalStandIn;

/** An external SQL server (PostgreSQL, see ExternalDb) chosen in Database settings, and back to the internal database. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExternalJdbcProductDbTest {

    static File home;
    static ProductListPanel panel;
    static ProductTable table;
    static TerminalStandIn terminal;

    @BeforeAll
    static void start() throws Exception {
        // The row is on the server before the program starts, so a miss below can only come from
        // the database in use.
        ExternalDb.table("789500", "Azeite", "29,90", "27,50");
        home = AppTestSupport.start("LOCALE=en");
        panel = ProductGui.productsTab();
        table = ProductGui.table(panel);
        terminal = TerminalStandIn.connect(TerminalStandIn.Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00");
    }

    @Test
    @Order(1)
    void theServerIsTestedChosenAndAskedByTheTerminal() throws Exception {
        // The internal database is active at start and lacks this barcode.
        assertEquals("#nfound", terminal.query("789500", 5000));
        ProductDbDialog dialog = ProductGui.dbSettings(panel);
        click(dialog, "External (JDBC)");
        // The Test Connection button showing marks the External fields as built.
        waitFor(() -> button(dialog, "Test Connection") != null, 5000);
        // JAR, driver class, URL, user, password, product view: the fields in the order they are shown.
        List<JTextComponent> fields = new ArrayList<>();
        // add returns true, so the predicate is always false and find never stops early. It walks
        // the whole dialog, leaving each showing field in the list in component order.
        find(dialog, JTextComponent.class, f -> f.isShowing() && !fields.add(f)); // collects them all
        // The password slot starts as "wrong", so the first Test Connection must fail before the
        // right one is typed.
        String[] values = { ExternalDb.JAR.getAbsolutePath(), ExternalDb.DRIVER, ExternalDb.URL, ExternalDb.USER, "wrong", "precos" };
        for (int i = 0; i < values.length; i++)
            type(fields.get(i), values[i]);

        // Advanced...: the server's column names.
        click(dialog, "Advanced");
        ConfigProdTableDefDialog mapping = window(ConfigProdTableDefDialog.class, d -> true, 5000);
        List<JTextComponent> columns = new ArrayList<>();
        // The same collect-all trick, without isShowing. Its first four fields take barcode,
        // description, price 1 and price 2.
        find(mapping, JTextComponent.class, f -> !columns.add(f));
        String[] names = { "codigo", "nome", "preco", "preco_atacado" };
        for (int i = 0; i < names.length; i++)
            type(columns.get(i), names[i]);
        click(mapping, "OK");
        waitFor(() -> !mapping.isShowing(), 5000);

        click(dialog, "Test Connection");
        // answer clicks the box's first button, closing it before the next step.
        assertEquals("Connection failed: Check database settings", answer(10000));
        type(fields.get(4), ExternalDb.PASSWORD);
        click(dialog, "Test Connection");
        assertEquals("Connection success", answer(10000));

        click(dialog, "OK");
        waitFor(() -> !dialog.isShowing(), 10000);
        // A reply is "#" + description + "|" + price 1 + " " + price 2. Azeite, 29,90 and 27,50
        // give "#Azeite|29,90 27,50".
        assertEquals("#Azeite|29,90 27,50", terminal.query("789500", 5000));
        waitFor(() -> edt(() -> table.getRowCount() == 1 && "Azeite".equals(table.getValueAt(0, 1))), 5000);
        // Add Product is disabled while the external database is in use.
        assertFalse(button(panel, "Add Product").isEnabled());

        // Kept for the next start, user and password encrypted.
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(new File(home, ".tc-server/config.properties"))) {
            saved.load(in);
        }
        assertEquals("1", saved.getProperty("DB_MODE"));
        assertEquals("preco_atacado", saved.getProperty("DB_COL_PRICE2"));
        assertFalse(saved.getProperty("DB_PASSWORD").contains(ExternalDb.PASSWORD));
        // The stored form differs from the password, but decrypting it gives back what was typed.
        assertEquals(ExternalDb.PASSWORD, CryptoUtil.decrypt(saved.getProperty("DB_PASSWORD")));

        // A row added on the server: the terminal gets it at once, the table after Reload.
        ExternalDb.execute("INSERT INTO precos VALUES (?, ?, ?, ?)", "789600", "Vinagre", "4,20", null);
        // A null price 2 leaves nothing after the space, so the reply is "#Vinagre|4,20 ".
        assertEquals("#Vinagre|4,20 ", terminal.query("789600", 5000));
        ProductGui.popup(table, "Reload");
        // The table now holds Azeite and Vinagre.
        waitFor(() -> edt(() -> table.getRowCount() == 2), 5000);
    }

    @Test
    @Order(2)
    void theInternalDatabaseIsChosenAgain() throws Exception {
        ProductDbDialog dialog = ProductGui.dbSettings(panel);
        // The External choice saved by test 1 is shown selected when the dialog reopens.
        assertTrue(button(dialog, "External (JDBC)").isSelected());
        click(dialog, "Internal");
        click(dialog, "OK");
        waitFor(() -> !dialog.isShowing(), 10000);
        assertEquals("#nfound", terminal.query("789500", 5000));
        // The empty internal table and the re-enabled Add Product show the switch back.
        waitFor(() -> edt(() -> table.getRowCount() == 0 && button(panel, "Add Product").isEnabled()), 5000);
    }
}

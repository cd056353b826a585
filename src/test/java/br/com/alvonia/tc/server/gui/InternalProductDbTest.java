package br.com.alvonia.tc.server.gui;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static br.com.alvonia.tc.server.gui.ProductGui.answer;
import static br.com.alvonia.tc.server.gui.ProductGui.click;
import static br.com.alvonia.tc.server.gui.ProductGui.popup;
import static br.com.alvonia.tc.server.gui.ProductGui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.gui.util.TextField;
import stubs.TerminalStandIn;

/** The Products tab on the internal H2 database (DB_MODE 3, the default), and a terminal asking it. */
class InternalProductDbTest {

    static ProductListPanel panel;
    static ProductTable table;
    static TerminalStandIn terminal;

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.start("LOCALE=en");
        panel = ProductGui.productsTab();
        table = ProductGui.table(panel);
        terminal = TerminalStandIn.connect(TerminalStandIn.Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00");
    }

    @Test
    void productsAreAddedEditedFilteredReloadedAndDeletedOnTheTab() throws Exception {
        addProduct("7891000100103", "Leite 1L", "4,99", "");
        addProduct("7891000200200", "Cafe 500g", "15,90", "14,90");
        waitFor(() -> rows().containsAll(List.of("7891000100103", "7891000200200")), 5000);
        assertEquals("#Leite 1L|4,99 ", terminal.query("7891000100103", 5000));
        assertEquals("#Cafe 500g|15,90 14,90", terminal.query("7891000200200", 5000));

        // Edit in place: the new price is in the database, so the terminal gets it.
        edit(rows().indexOf("7891000100103"), 2, "5,49");
        assertEquals("#Leite 1L|5,49 ", terminal.query("7891000100103", 5000));

        // Filter with Enter in the search box; emptying the box shows every product again.
        TextField filter = find(panel, TextField.class, f -> true);
        type(filter, "cafe");
        onEdt(() -> {
            filter.dispatchEvent(new KeyEvent(filter, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
        waitFor(() -> rows().equals(List.of("7891000200200")), 5000);
        noProgressWindow();
        type(filter, "");
        waitFor(() -> rows().containsAll(List.of("7891000100103", "7891000200200")), 5000);

        // A row written to the database by someone else shows after Reload.
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + Application.INTERNAL_PRODUCT_DB_FILE.getCanonicalPath());
                PreparedStatement insert = c.prepareStatement("INSERT INTO PRODUCTS (BARCODE, DESCRIPTION, PRICE_1) VALUES (?, ?, ?)")) {
            insert.setString(1, "123");
            insert.setString(2, "Pao");
            insert.setString(3, "0,50");
            insert.execute();
        }
        popup(table, "Reload");
        waitFor(() -> rows().contains("123"), 5000);
        noProgressWindow();

        // A click on the Description header lists the products by description.
        clickHeader(1);
        waitFor(() -> {
            List<String> descriptions = column(1);
            return descriptions.size() > 2 && descriptions.equals(descriptions.stream().sorted().collect(Collectors.toList()));
        }, 5000);
        // A click on the Price 1 header lists them by price, 5,49 before 15,90.
        clickHeader(2);
        waitFor(() -> {
            List<String> prices = column(2);
            return prices.size() > 2 && prices.equals(prices.stream()
                    .sorted(Comparator.comparingDouble(p -> Double.parseDouble(p.replace(',', '.')))).collect(Collectors.toList()));
        }, 5000);

        // Delete selected, confirmed: gone from the table and from the terminal's answers.
        int row = rows().indexOf("7891000200200");
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            return null;
        });
        popup(table, "Delete selected");
        answer(5000);
        waitFor(() -> !rows().contains("7891000200200"), 5000);
        assertEquals("#nfound", terminal.query("7891000200200", 5000));
    }

    @Test
    void aBarcodeAlreadyRegisteredIsRefused() throws Exception {
        addProduct("555", "Arroz", "20,00", "");
        addProduct("555", "Feijao", "9,00", "");
        assertEquals("A product with the same barcode (555) is already registered", answer(5000));
        assertEquals("#Arroz|20,00 ", terminal.query("555", 5000));
    }

    /** Add Product...: fills the four fields as typed and clicks Ok. */
    static void addProduct(String barcode, String description, String price1, String price2) throws Exception {
        click(panel, "Add Product");
        JDialog dialog = window(JDialog.class, d -> "Enter new product barcode".equals(d.getTitle()), 5000);
        List<JTextField> fields = new ArrayList<>();
        find(dialog, JTextField.class, f -> !fields.add(f)); // collects every field, in order
        String[] values = { barcode, description, price1, price2 };
        for (int i = 0; i < 4; i++)
            type(fields.get(i), values[i]);
        assertTrue(ProductGui.button(dialog, "Ok").isEnabled());
        click(dialog, "Ok");
        waitFor(() -> !dialog.isShowing(), 5000);
        waitFor(() -> Product.getAll().stream().anyMatch(p -> barcode.equals(p.getBarcode())), 5000);
    }

    /** Clicks a column header as the user does. */
    static void clickHeader(int column) throws Exception {
        onEdt(() -> {
            JTableHeader header = table.getTableHeader();
            Rectangle r = header.getHeaderRect(column);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** Edits a cell as the user does: starts the editor, types, presses Enter. */
    static void edit(int row, int column, String value) throws Exception {
        onEdt(() -> {
            assertTrue(table.editCellAt(row, column));
            ((JTextField) table.getEditorComponent()).setText(value);
            assertTrue(table.getCellEditor().stopCellEditing());
            return null;
        });
    }

    /** The "please wait" window of a filter or reload has gone away. */
    static void noProgressWindow() throws InterruptedException {
        waitFor(() -> Arrays.stream(Window.getWindows())
                .noneMatch(w -> w.isShowing() && find(w, JProgressBar.class, b -> true) != null), 5000);
    }

    /** The barcodes the table shows, in view order. */
    static List<String> rows() {
        return column(0);
    }

    /** The values of a column; empty while a Reload on its worker thread refills the list the table shows. */
    static List<String> column(int column) {
        try {
            return onEdt(() -> {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < table.getRowCount(); i++)
                    values.add(String.valueOf(table.getValueAt(i, column)));
                return values;
            });
        } catch (IndexOutOfBoundsException ex) {
            return List.of();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }
}

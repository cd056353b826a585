/*
 * Two ordered tests share a program started in DB_MODE 2 on a.txt, reloaded every minute. The
 * first checks that the file cannot be edited from the tab. It then rewrites a.txt and waits for
 * the reload to bring the new price and line. The second picks b.txt with Browse in Database
 * settings. The terminal and table then follow b.txt, and a.txt's barcodes are no longer found.
 */
package br.com.alvonia.tc.server.gui;

import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.gui.ProductGui.browse;
import static br.com.alvonia.tc.server.gui.ProductGui.button;
import static br.com.alvonia.tc.server.gui.ProductGui.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import br.com.alvonia.tc.server.AppTestSupport;
import stubs.TerminalStandIn;

/** The text-file product database (DB_MODE 2): read-only, reloaded on its interval, chosen in Database settings. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TextFileProductDbTest {

    static File fileA, fileB;
    static ProductListPanel panel;
    static ProductTable table;
    static TerminalStandIn terminal;

    @BeforeAll
    static void start() throws Exception {
        File dir = Files.createTempDirectory("tc-txt").toFile();
        // Each product line is barcode|description|price1|price2. The first line starts with # and
        // names the columns.
        fileA = write(new File(dir, "a.txt"), "# barcode|description|price1|price2\n789100|Sabonete|2,50|2,00\n");
        // A line with an empty barcode column is skipped; the lines after it still load.
        fileB = write(new File(dir, "b.txt"), "|Sem codigo|1,00\n789300|Detergente|3,10\n");
        // A one-minute interval lets the first test's reload happen within its wait.
        AppTestSupport.start("LOCALE=en", "DB_MODE=2", "PATH_FILE_PRODUCT=" + fileA, "TXT_DB_RELOAD_INTERVAL_MIN=1");
        panel = ProductGui.productsTab();
        table = ProductGui.table(panel);
        terminal = TerminalStandIn.connect(TerminalStandIn.Dialect.SC501, "127.0.0.1", 6500, "tc502", "1.00");
    }

    @Test
    @Order(1)
    void theFileIsReadOnlyAndReloadedOnItsInterval() throws Exception {
        assertEquals("#Sabonete|2,50 2,00", terminal.query("789100", 5000));
        assertFalse(button(panel, "Add Product").isEnabled());
        // Row 0, column 1 is the description, and it refuses editing.
        assertFalse(onEdt(() -> table.isCellEditable(0, 1)));

        // One minute after the start the file is read again: the new price and the new line show.
        write(fileA, "789100|Sabonete|2,75|2,00\n789200|Shampoo|9,90\n");
        // 75000 ms covers the one-minute interval plus a margin. Two rows mean the rewritten file
        // was read.
        waitFor(() -> ProductGui.edt(() -> table.getRowCount() == 2), 75000);
        assertEquals("#Sabonete|2,75 2,00", terminal.query("789100", 5000));
        // Shampoo has no price 2, so its reply ends with a space.
        assertEquals("#Shampoo|9,90 ", terminal.query("789200", 5000));
    }

    @Test
    @Order(2)
    void anotherFileIsChosenInDatabaseSettings() throws Exception {
        ProductDbDialog dialog = ProductGui.dbSettings(panel);
        assertTrue(button(dialog, "External (text file)").isSelected());
        // browse puts b.txt into the dialog's file field through the chooser it opens.
        browse(dialog, fileB);
        click(dialog, "OK");
        waitFor(() -> !dialog.isShowing(), 10000);

        // Detergente follows the skipped line without a barcode and still loads.
        assertEquals("#Detergente|3,10 ", terminal.query("789300", 5000));
        assertEquals("#nfound", terminal.query("789100", 5000));
        // One row, 789300: the line without a barcode is not shown.
        waitFor(() -> ProductGui.edt(() -> table.getRowCount() == 1 && "789300".equals(table.getValueAt(0, 0))), 5000);
    }

    static File write(File file, String text) throws Exception {
        // The text replaces the whole file. The file is returned so start can keep it in a field.
        Files.writeString(file.toPath(), text);
        return file;
    }
}

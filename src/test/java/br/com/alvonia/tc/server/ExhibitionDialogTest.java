/*
 * Drives the exhibition dialog the way a user does, opening it from the main window's button or
 * from the Products table popup. It then checks what was saved to the settings file or to
 * databaseGif.txt, and what the next terminal query gets back. The three products saved once in
 * start are shared by every test, and the methods run in name order, so later tests see settings
 * left by earlier ones. Small helpers find components by translated text, edit table cells through
 * their own editors, and pick colours and server images through their dialogs. Other helpers read
 * little-endian shorts and dark-pixel counts out of the answers.
 */
package br.com.alvonia.tc.server;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.later;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.gui.ExhibitionDialog;
import br.com.alvonia.tc.server.gui.ExhibitionPanel;
import br.com.alvonia.tc.server.gui.ExhibitionPanel.ExhibitionTable.ExhibitionTableModel;
import br.com.alvonia.tc.server.gui.ProductTable;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.FileUtilities;
import br.com.alvonia.tc.server.util.NamedColor;
import br.org.mivenia.j18n.J18N;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;
import stubs.TerminalStandIn.Message;

/**
 * Exhibitions (jobs.md §2 F) set in the exhibition dialog, as the user opens it from the Products tab, and used
 * by the next price query. The methods run in name order: the TC-506 E standard image, saved last, would otherwise
 * answer the restore test's tc506e.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ExhibitionDialogTest {

    /**
     * CODE is the product that gets an exhibition of its own in the product test.
     */
    static final String CODE = "7891000100103";
    /**
     * OTHER ends with PART's six digits, which lets the restore test check that image records are
     * matched by the whole code.
     */
    static final String OTHER = "7891000200209";
    /** A product without an exhibition of its own, whose code is part of OTHER's. */
    static final String PART = "200209";
    /**
     * The home folder returned by AppTestSupport.start; the settings are read from it, and the
     * generated background images are written straight into it.
     */
    static File home;

    @BeforeAll
    static void start() throws Exception {
        home = AppTestSupport.start();
        // The products are saved through the DAO rather than the GUI, so the Products table must
        // be reloaded before it lists them (see customize).
        new Product().setBarcode(CODE).setDescription("Cafe Forte 500g").setPrice1("12.90").save();
        new Product().setBarcode(OTHER).setDescription("Acucar 1kg").setPrice1("4.50").save();
        new Product().setBarcode(PART).setDescription("Sal 1kg").setPrice1("2.10").save();
    }

    @AfterAll
    static void removeWorkFiles() {
        // Removes the QueryImage.gif left in the working directory; delete just returns false if
        // the file is not there.
        new File("QueryImage.gif").delete();
    }

    @Test
    void standardExhibitionIsSavedAndShownByTheNextSc504Query() throws Exception {
        // The click runs later so the test thread keeps going while the handler shows the dialog;
        // window then waits up to 5 s for it.
        later(button(Application.getMainWindow(), "Standard SC504 product exhibition")::doClick);
        ExhibitionDialog dialog = window(ExhibitionDialog.class, d -> true, 5000);

        // TC-506 Midia: an edit undone by Restore defaults.
        ExhibitionPanel tc506m = panel(dialog, TerminalType.TC_506_MIDIA);
        JTable table506m = find(tc506m, JTable.class, t -> true);
        // Sets the description's X on the TC-506 Midia table to 99, which Restore defaults then
        // has to undo.
        editNumber(table506m, ExhibitionTableModel.COL_X, 99);
        later(button(tc506m, "Restore defaults")::doClick);
        // Restore defaults asks for confirmation, and only the Yes answer resets the table, after
        // which X reads back as the short 30.
        AppTestSupport.answerOptionPane(JOptionPane.YES_OPTION, 5000);
        assertEquals((short) 30, onEdt(() -> table506m.getValueAt(ExhibitionTableModel.ROW_DESCRIPTION, ExhibitionTableModel.COL_X)));

        // TC-508: background, position and colour of the description.
        ExhibitionPanel tc508 = panel(dialog, TerminalType.TC_508);
        // The background button is the one whose text parses as a colour name; clicking it opens
        // the colour chooser, in which RED is then picked.
        later(find(tc508, JButton.class, b -> NamedColor.fromName(b.getText()) != null)::doClick);
        chooseColor("RED");
        JTable table508 = find(tc508, JTable.class, t -> true);
        editNumber(table508, ExhibitionTableModel.COL_X, 40);
        // The user's click on the cell gives its button the focus, which comes back to it when the chooser closes;
        // focus coming back elsewhere in the dialog would end the edit (terminateEditOnFocusLost) before the colour is set.
        AbstractButton colourCell = onEdt(() -> {
            table508.editCellAt(ExhibitionTableModel.ROW_DESCRIPTION, ExhibitionTableModel.COL_FOREGROUND);
            AbstractButton b = (AbstractButton) table508.getEditorComponent();
            b.requestFocusInWindow();
            return b;
        });
        // Clicking the cell's button opens the chooser; the click runs later so that chooseColor
        // can answer it.
        later(colourCell::doClick);
        chooseColor("YELLOW");
        // This is polled because the chosen colour reaches the model only after the chooser's
        // answer has been handled on the EDT.
        AppTestSupport.waitFor(() -> NamedColor.YELLOW.equals(table508.getValueAt(ExhibitionTableModel.ROW_DESCRIPTION,
                ExhibitionTableModel.COL_FOREGROUND)), 5000);
        // OK saves and closes the dialog, and the settings are read from the file only after it is
        // gone.
        later(button(dialog, "OK")::doClick);
        AppTestSupport.waitFor(() -> !dialog.isShowing(), 5000);

        // The saved setting string is parsed back by the Exhibition constructor.
        Exhibition saved = new Exhibition(AppTestSupport.savedSetting(home, "DEFAULT_EXHIB_TC508"));
        assertEquals(NamedColor.RED, saved.getBgColor());
        // A value of 30 shows that the restored default was saved, not the 99 typed before.
        assertEquals(30, (int) new Exhibition(AppTestSupport.savedSetting(home, "DEFAULT_EXHIB_TC506M")).getDescription().getX());

        // Connects to port 16510 with the SC504 dialect as a 508 terminal; PART has no exhibition
        // of its own, so its query must use the standard TC-508 exhibition just saved.
        try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "508", "0")) {
            List<Message> shown = tc.scan(PART, 5000);
            // The first message is checked against 0x21, which the assertion names IDvDispClear;
            // the first two bytes of its payload carry the background colour id.
            assertEquals(0x21, shown.get(0).code, "IDvDispClear first");
            assertEquals(NamedColor.RED.getId(), le16(shown.get(0).payload, 0));
            // The description is the 0x23 message whose text is the product's description; its
            // payload holds x at byte 0 and the foreground colour id at byte 166, both
            // little-endian shorts.
            Message description = shown.stream().filter(m -> m.code == 0x23 && m.text.equals("Sal 1kg")).findFirst().get();
            assertEquals(40, le16(description.payload, 0), "x");
            assertEquals(NamedColor.YELLOW.getId(), le16(description.payload, 166), "foreground");
        }
    }

    @Test
    void tc506eServerImageIsSavedAndUsedByTheNextTc506eQuery() throws Exception {
        // A plain blue 320x240 BMP, so a blue corner in the answer shows that the chosen image was
        // used.
        File background = background("fundo.bmp", Color.BLUE);
        later(button(Application.getMainWindow(), "Standard SC504 product exhibition")::doClick);
        ExhibitionDialog dialog = window(ExhibitionDialog.class, d -> true, 5000);
        chooseServerImage(panel(dialog, TerminalType.TC_506_E), background);
        later(button(dialog, "OK")::doClick);
        AppTestSupport.waitFor(() -> !dialog.isShowing(), 5000);
        // The saved TC-506 E exhibition keeps the chosen file's path as its media path.
        assertEquals(background.getPath(), new Exhibition(AppTestSupport.savedSetting(home, "DEFAULT_EXHIB_TC506E")).getMediaPath());

        BufferedImage image = QueryImageAnswersTest.answer("tc506e", "#img");
        // A point near the bottom-left corner, checked against a range of strong blue rather than
        // an exact colour.
        Color corner = new Color(image.getRGB(5, 230));
        assertTrue(corner.getBlue() > 200 && corner.getRed() < 60 && corner.getGreen() < 60, corner.toString());
        // More than 50 dark pixels in the band above the baseline at (30, 40) show that the
        // description was drawn over the background.
        assertTrue(darkPixels(image, 30, 40, 25) > 50, "description not drawn");
    }

    @Test
    void productExhibitionIsSavedAndUsedByTheNextQueries() throws Exception {
        // A light green whose RGB sum of 655 is above darkPixels' 600 limit, so only drawn text
        // counts as dark on it.
        Color green = new Color(200, 255, 200);
        File background = background("fundo.png", green);

        ProductTable table = customize(CODE);
        ExhibitionDialog dialog = window(ExhibitionDialog.class, d -> true, 5000);

        // TC-506 S: the product's own server image, kept with its display time in databaseGif.txt; BP G2's image,
        // saved before it, is another.
        chooseServerImage(panel(dialog, TerminalType.TC_406), background("bpg2.png", Color.YELLOW));
        // The TC-506 S tab gets the green image; the reopened dialog below must show it selected
        // with this path.
        chooseServerImage(panel(dialog, TerminalType.TC_506_S), background);
        // TC-508: the product's own description position (kept in the exhibition H2 database).
        editNumber(find(panel(dialog, TerminalType.TC_508), JTable.class, t -> true), ExhibitionTableModel.COL_X, 60);
        later(button(dialog, "OK")::doClick);
        AppTestSupport.waitFor(() -> !dialog.isShowing(), 5000);

        // Reopens from the popup directly, since the product is still selected from customize.
        popup(table, "Customize product exhibition...");
        // d != dialog keeps the first, now closed dialog from being taken for the new one.
        ExhibitionDialog reopened = window(ExhibitionDialog.class, d -> d != dialog, 5000);
        ExhibitionPanel tc506s = panel(reopened, TerminalType.TC_506_S);
        assertEquals(Exhibition.MediaType.SERVER_IMAGE, onEdt(() -> find(tc506s, JComboBox.class, c -> true).getSelectedItem()));
        // The read-only text field shows the chosen image's path.
        assertEquals(background.getPath(), onEdt(() -> find(tc506s, TextField.class, f -> !f.isEditable()).getText()));
        // Cancel closes the dialog without saving anything, so the checks below see the values
        // saved by OK.
        later(button(reopened, "Cancel")::doClick);
        AppTestSupport.waitFor(() -> !reopened.isShowing(), 5000);

        // The TC-508 query for CODE must carry the product's own X of 60.
        try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC504, "127.0.0.1", 16510, "508", "0")) {
            Message description = tc.scan(CODE, 5000).stream().filter(m -> m.code == 0x23 && m.text.equals("Cafe Forte 500g")).findFirst().get();
            assertEquals(60, le16(description.payload, 0), "x");
        }
        // Port 6500 with the SC501 dialect, as a tc506s terminal at 1.00; ask waits up to 10 s for
        // an answer.
        try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, "tc506s", "1.00")) {
            Message m = tc.ask(CODE, 10000);
            assertNotNull(m, "no answer");
            assertTrue(m.text.startsWith("#gifFE0005"), m.toString()); // query mode, no loops, 5 s
            // The answer's payload holds the image bytes, which ImageIO decodes.
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(m.payload));
            assertEquals(320, image.getWidth());
            assertEquals(240, image.getHeight());
            // An exact colour match at the corner shows the product's own green image was used.
            assertEquals(green, new Color(image.getRGB(5, 230)));
            // Description at (30, 40) in 25 pt, price 1 at (30, 115) in 30 pt: the TC-506 S defaults.
            assertTrue(darkPixels(image, 30, 40, 25) > 50, "description not drawn");
            assertTrue(darkPixels(image, 30, 115, 30) > 50, "price not drawn");
        }
    }

    @Test
    void productRestoreDefaultsRemovesAllItsImageRecords() throws Exception {
        // Gives OTHER server images for TC_406 and TC-506 E, which the count below expects as two
        // records in databaseGif.txt.
        customize(OTHER);
        ExhibitionDialog dialog = window(ExhibitionDialog.class, d -> true, 5000);
        chooseServerImage(panel(dialog, TerminalType.TC_406), background("bpg2.png", Color.YELLOW));
        chooseServerImage(panel(dialog, TerminalType.TC_506_E), background("fundo506e.png", Color.RED));
        later(button(dialog, "OK")::doClick);
        AppTestSupport.waitFor(() -> !dialog.isShowing(), 5000);
        // databaseGif.txt sits in FileUtilities' temporary customer folder, and each record starts
        // with its code followed by |.
        File records = new File(new FileUtilities().getTemporaryCustomer(), "databaseGif.txt");
        // The prefix OTHER + | counts OTHER's records only, not those of codes that merely start
        // the same way.
        assertEquals(2, Files.readAllLines(records.toPath()).stream().filter(l -> l.startsWith(OTHER + "|")).count());
        // A code inside the other product's code is not that product's record.
        assertEquals("#Sal 1kg|2.10 ", textAnswer("tc406", PART));

        // Restore defaults from an SC504 tab.
        customize(OTHER);
        // The filter skips the first dialog, which may still be found after it was closed.
        ExhibitionDialog reopened = window(ExhibitionDialog.class, d -> d != dialog, 5000);
        ExhibitionPanel tc508 = panel(reopened, TerminalType.TC_508);
        // Brings the TC-508 tab to the front, as a user would, before its Restore defaults button
        // is clicked.
        onEdt(() -> {
            ((JTabbedPane) tc508.getParent()).setSelectedComponent(tc508);
            return null;
        });
        later(button(tc508, "Restore defaults")::doClick);
        AppTestSupport.answerOptionPane(JOptionPane.YES_OPTION, 5000);
        // After the confirmation, restoring defaults from a product's dialog also closes that
        // dialog.
        AppTestSupport.waitFor(() -> !reopened.isShowing(), 5000);
        // All of OTHER's image records are removed, including the TC-406 and TC-506 E ones, even
        // though the restore came from a TC-508 tab.
        assertTrue(Files.readAllLines(records.toPath()).stream().noneMatch(l -> l.startsWith(OTHER + "|")));
        // Without an image, both terminal types fall back to the text answer: # and the
        // description, then | and the price.
        for (String type : new String[] {"tc406", "tc506e"})
            assertEquals("#Acucar 1kg|4.50 ", textAnswer(type, OTHER), type);
    }

    /**
     * Asks as a terminal of the given type on port 6500 and returns the answer's text; the test
     * fails if nothing arrives within 10 s.
     */
    static String textAnswer(String type, String code) throws Exception {
        try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, type, "1.00")) {
            Message m = tc.ask(code, 10000);
            assertNotNull(m, type + ": no answer");
            return m.text;
        }
    }

    /** Selects the product in the Products tab and opens its exhibition dialog from the popup. */
    static ProductTable customize(String barcode) throws Exception {
        // The table used is the first ProductTable found in the main window's content pane.
        ProductTable table = find(Application.getMainWindow().getContentPane(), ProductTable.class, t -> true);
        onEdt(() -> {
            table.getModel().reload(); // shows the products saved through the DAO
            // The product is selected through a Product that carries only its barcode.
            table.selectProduct(new Product().setBarcode(barcode));
            return null;
        });
        popup(table, "Customize product exhibition...");
        return table;
    }

    /**
     * Writes a 320x240 image filled with one colour into home; the format comes from the name's
     * last three letters, for example bmp for fundo.bmp.
     */
    static File background(String name, Color color) throws Exception {
        File background = new File(home, name);
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ImageIO.write(image, name.substring(name.length() - 3), background);
        return background;
    }

    /** Shows the panel's tab, sets its media to the server image and picks the file with Browse... */
    static void chooseServerImage(ExhibitionPanel panel, File image) throws Exception {
        onEdt(() -> {
            ((JTabbedPane) panel.getParent()).setSelectedComponent(panel);
            find(panel, JComboBox.class, c -> true).setSelectedItem(Exhibition.MediaType.SERVER_IMAGE);
            return null;
        });
        later(button(panel, "Browse")::doClick);
        // The file chooser's dialog is recognised as the JDialog that contains a JFileChooser.
        JDialog chooserDialog = window(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null, 5000);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class, c -> true);
            chooser.setSelectedFile(image);
            // approveSelection acts like the user's Open, closing the chooser with the selected
            // file.
            chooser.approveSelection();
            return null;
        });
        // Waits until the panel's read-only field shows the path, which is the sign that the
        // choice was taken.
        AppTestSupport.waitFor(() -> image.getPath().equals(find(panel, TextField.class, f -> !f.isEditable()).getText()), 5000);
    }

    static ExhibitionPanel panel(Container dialog, TerminalType type) {
        // Each panel is picked out by the terminal type it reports.
        return find(dialog, ExhibitionPanel.class, p -> p.getTerminalType() == type);
    }

    /** The button whose text starts with the translation of the given text. */
    static AbstractButton button(Container root, String text) {
        // The prefix match lets labels with extra text, such as Browse..., match their key; the
        // null check skips buttons without text.
        return find(root, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith(J18N.tr(text)));
    }

    /** Edits the description's cell of a number column with its spinner, as the user does. */
    static void editNumber(JTable table, int column, int value) throws Exception {
        onEdt(() -> {
            // The edit is always on ROW_DESCRIPTION, whose editor for these columns is cast to a
            // JSpinner.
            table.editCellAt(ExhibitionTableModel.ROW_DESCRIPTION, column);
            ((JSpinner) table.getEditorComponent()).setValue(value);
            // stopCellEditing commits the spinner's value to the model; its boolean result is
            // returned through onEdt and ignored.
            return table.getCellEditor().stopCellEditing();
        });
    }

    /** Clicks a colour in the colour chooser that is opening. */
    static void chooseColor(String name) throws Exception {
        // The chooser is matched by its translated title.
        JDialog chooser = window(JDialog.class, d -> J18N.tr("Choose a color").equals(d.getTitle()), 5000);
        onEdt(() -> {
            // The colour buttons are found by button's prefix match on the translated name, for
            // example RED.
            button(chooser, name).doClick();
            return null;
        });
    }

    static void popup(ProductTable table, String item) throws Exception {
        JMenuItem menuItem = onEdt(() -> {
            // Hidden items are skipped, so only an item the user could see is clicked.
            for (Component c : table.getComponentPopupMenu().getComponents())
                if (c instanceof JMenuItem && J18N.tr(item).equals(((JMenuItem) c).getText()) && c.isVisible())
                    return (JMenuItem) c;
            // When nothing matches, menuItem is null and building menuItem::doClick throws a
            // NullPointerException on the test thread.
            return null;
        });
        later(menuItem::doClick);
    }

    static short le16(byte[] b, int at) {
        // Reads two bytes at the offset as a signed little-endian short; the bytes 0x28 0x00 give
        // 40.
        return ByteBuffer.wrap(b, at, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    static int darkPixels(BufferedImage image, int x0, int baseline, int size) {
        int n = 0;
        // Scans rows from size above the baseline to one below it, over 150 columns; for (30, 40,
        // 25) that is rows 15 to 41 and columns 30 to 179.
        for (int y = baseline - size; y < baseline + 2; y++)
            for (int x = x0; x < x0 + 150; x++) {
                Color c = new Color(image.getRGB(x, y));
                // A pixel counts as dark when its channels sum below 600: black (0) counts, white
                // (765) does not.
                if (c.getRed() + c.getGreen() + c.getBlue() < 600)
                    n++;
            }
        return n;
    }
}

/*
 * Drives the running program's Media management dialog against TerminalStandIn terminals and
 * checks both the dialog's tables and the files the terminal ends up holding. Each test seeds the
 * terminal's files map and playlist, connects it, opens the dialog from its tree node's popup
 * menu, then works through the Media tab, the Slideshow tab and the Media tab again, in that
 * order, before disposing the dialog and hanging up. The SC504 test uses storage-prefixed paths
 * and CONF_DIR files. The SC501 E test uses bare file names and the mediasConf string that
 * Sc501Dialect serves and overwrites.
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
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.AppTestSupport;
import br.com.alvonia.tc.server.gui.AddMediaDialog;
import br.com.alvonia.tc.server.gui.MediaDialog;
import br.com.alvonia.tc.server.gui.Sc501EMediaPanel;
import br.com.alvonia.tc.server.gui.Sc501ESlideShowPanel;
import br.com.alvonia.tc.server.gui.Sc504MediaPanel;
import br.com.alvonia.tc.server.gui.Sc504SlideShowPanel;
import br.com.alvonia.tc.server.gui.SlideTable;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;

/** Terminal popup menu > Media management...: the media list and the slideshows of an SC504 and of an SC501 E terminal. */
class MediaManagementTest {

    /**
     * Program home returned by AppTestSupport.start; the upload step writes its JPEG here so the
     * file chooser has a real file to pick.
     */
    private static File home;

    @BeforeAll
    static void start() throws Exception {
        // English locale, so the menu, tab and button texts the tests click by match.
        home = AppTestSupport.start("LOCALE=en");
    }

    @Test
    void sc504MediaAreListedUploadedDeletedAndPlayedInSlideshows() throws Exception {
        TerminalStandIn t = new TerminalStandIn(Dialect.SC504, "508", "0");
        // Two storage sections with one media each, so the Media table must reach exactly two
        // rows, with a.jpg and then b.mp4 in column 1.
        t.files.put("CONF_DIR/all_medias.conf", bytes("[INT_MEM]\nmedia_0=a.jpg\n[SDCARD1]\nmedia_0=b.mp4\n"));
        // One playlist row holding a path, then 5 and 2, which the Slideshow table must show in
        // columns 0, 1 and 2.
        t.files.put("CONF_DIR/medias.conf", bytes("<\n|INT_MEM/a.jpg|5|2|\n>"));
        t.files.put("INT_MEM/a.jpg", new byte[10]);
        t.files.put("SDCARD1/b.mp4", new byte[10]);
        t.open("127.0.0.1", 16510);
        AbstractTcConnection connection = select(t);
        click("Media management...");
        // Matching on the connection keeps a dialog opened for another terminal from being taken.
        MediaDialog dialog = window(MediaDialog.class, d -> d.getConnection() == connection, 5000);

        // Media tab: the list the terminal keeps in all_medias.conf
        Sc504MediaPanel media = find(dialog, Sc504MediaPanel.class, p -> true);
        JTable list = find(media, JTable.class, x -> true);
        waitFor(() -> list.getRowCount() == 2, 5000);
        assertEquals("a.jpg", list.getValueAt(0, 1));
        assertEquals("b.mp4", list.getValueAt(1, 1));

        // Upload to the internal memory
        File jpg = new File(home, "new.jpg");
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // Only messages from this mark on come from the upload; the checks after Save look at
        // those alone.
        int from = t.mark();
        click(media, "New");
        AddMediaDialog add = window(AddMediaDialog.class, d -> true, 5000);
        click(add, "Browse");
        // The chooser is modal and opened by a later click, so its JDialog is found by the
        // JFileChooser inside it.
        JDialog chooserDialog = window(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null, 5000);
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class, c -> true);
            chooser.setSelectedFiles(new File[] { jpg });
            chooser.approveSelection();
            return null;
        });
        // Save is clicked only after the chooser has closed, so the picked file is in place first.
        waitFor(() -> !chooserDialog.isShowing(), 5000);
        click(add, "Save");
        waitFor(() -> t.files.containsKey("INT_MEM/new.jpg"), 5000);
        // The terminal must hold the very bytes of the written JPEG under INT_MEM/.
        assertArrayEquals(Files.readAllBytes(jpg.toPath()), t.files.get("INT_MEM/new.jpg"));
        // then the idle screen is reloaded and the list asked for again
        assertTrue(t.awaitMessage(from, m -> m.code == 0x61 && m.text.equals("CONF_DIR/all_medias.conf"), 5000) != null);
        assertTrue(t.messages(from).stream().anyMatch(m -> m.code == 0x75));

        // Slideshow > Advertising: the playlist medias.conf, edited and saved back
        onEdt(() -> {
            find(dialog, JTabbedPane.class, p -> true).setSelectedIndex(1);
            return null;
        });
        // Only the visible slideshow panel is taken, and it must be the one bound to medias.conf.
        Sc504SlideShowPanel advertising = find(dialog, Sc504SlideShowPanel.class, p -> p.isShowing());
        assertEquals("medias.conf", advertising.getPlaylistFilename());
        SlideTable slides = find(advertising, SlideTable.class, x -> true);
        waitFor(() -> slides.getRowCount() == 1, 5000);
        assertEquals(List.of("INT_MEM/a.jpg", 5, 2), List.of(slides.getValueAt(0, 0), slides.getValueAt(0, 1), slides.getValueAt(0, 2)));
        click(advertising, "New");
        // New appends a second row; its third column is never set here.
        waitFor(() -> slides.getRowCount() == 2, 5000);
        onEdt(() -> {
            slides.setValueAt("SDCARD1/b.mp4", 1, 0);
            slides.setValueAt(10, 1, 1);
            return null;
        });
        click(advertising, "Save");
        answer(5000); // check the presence sensor first
        waitFor(() -> new String(t.files.get("CONF_DIR/medias.conf"), StandardCharsets.ISO_8859_1).contains("b.mp4"), 5000);
        // The saved text keeps the first row and adds |SDCARD1/b.mp4|10|1|: 10 comes from the
        // edit, and 1 is the new row's untouched third value, all between the < and > lines.
        assertEquals("<\n|INT_MEM/a.jpg|5|2|\n|SDCARD1/b.mp4|10|1|\n>", new String(t.files.get("CONF_DIR/medias.conf"), StandardCharsets.ISO_8859_1));

        // Back to the Media tab: delete a.jpg, then clean the SD card
        onEdt(() -> {
            find(dialog, JTabbedPane.class, p -> true).setSelectedIndex(0);
            // Row 0 is a.jpg, as checked when the list loaded.
            list.setRowSelectionInterval(0, 0);
            return null;
        });
        click(media, "Delete");
        // Delete asks for confirmation, and only the answer lets it go on.
        answer(5000);
        waitFor(() -> !t.files.containsKey("INT_MEM/a.jpg"), 5000);
        click(media, "Clear External Memory");
        waitFor(() -> !t.files.containsKey("SDCARD1/b.mp4"), 5000);
        // Clearing the SD card must leave the internal memory alone, so new.jpg is still there.
        assertTrue(t.files.containsKey("INT_MEM/new.jpg"));
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
        hangUp(t);
    }

    @Test
    void sc501EMediaAreListedRemovedAndPlayedInTheirPlaylist() throws Exception {
        // SC501 dialect on port 6500; Sc501Dialect answers #ok with this type and version.
        TerminalStandIn t = new TerminalStandIn(Dialect.SC501, "tc506e", "1.00");
        // Bare names: Sc501Dialect answers #getlistmedias? with the keys of files, so the table
        // shows these two.
        t.files.put("a.jpg", new byte[10]);
        t.files.put("b.jpg", new byte[10]);
        // Sc501Dialect serves this text verbatim for #getmediasconf? and replaces it with whatever
        // #savemediasconf brings, NULs removed.
        t.mediasConf = "<\nmedia_0=a.jpg|5|1|\n>";
        t.open("127.0.0.1", 6500);
        AbstractTcConnection connection = select(t);
        click("Media management...");
        MediaDialog dialog = window(MediaDialog.class, d -> d.getConnection() == connection, 5000);

        Sc501EMediaPanel media = find(dialog, Sc501EMediaPanel.class, p -> true);
        JTable list = find(media, JTable.class, x -> true);
        waitFor(() -> list.getRowCount() == 2, 5000);
        assertEquals(List.of("a.jpg", "b.jpg"), List.of(list.getValueAt(0, 1), list.getValueAt(1, 1)));

        // The media playlist (medias.conf) in the Slideshow tab
        onEdt(() -> {
            find(dialog, JTabbedPane.class, p -> true).setSelectedIndex(1);
            return null;
        });
        Sc501ESlideShowPanel playlist = find(dialog, Sc501ESlideShowPanel.class, p -> p.isShowing());
        SlideTable slides = find(playlist, SlideTable.class, x -> true);
        // Both panels ask for the media list, and each list makes the playlist ask for medias.conf: two loads
        waitFor(() -> t.received().stream().filter(m -> m.startsWith("#getmediasconf?")).count() == 2, 5000);
        // Gives the second medias.conf reply time to reach the table before it is edited.
        Thread.sleep(500);
        waitFor(() -> slides.getRowCount() == 1, 5000);
        click(playlist, "New");
        waitFor(() -> slides.getRowCount() == 2, 5000);
        onEdt(() -> {
            // Only the name is set, so the new row keeps its default 1 and 1, as the expected
            // media_1=b.jpg|1|1| shows.
            slides.setValueAt("b.jpg", 1, 0);
            return null;
        });
        click(playlist, "Save");
        waitFor(() -> t.mediasConf.contains("b.jpg"), 5000);
        assertEquals("<\nmedia_0=a.jpg|5|1|\nmedia_1=b.jpg|1|1|\n>", t.mediasConf);

        onEdt(() -> {
            find(dialog, JTabbedPane.class, p -> true).setSelectedIndex(0);
            // Row 1 is b.jpg.
            list.setRowSelectionInterval(1, 1);
            return null;
        });
        click(media, "Delete");
        answer(5000);
        // #removemedia drops the named key from files; the table then shrinks to one row.
        waitFor(() -> !t.files.containsKey("b.jpg"), 5000);
        waitFor(() -> list.getRowCount() == 1, 5000);
        click(media, "Delete all");
        answer(5000);
        // #removeallmedias clears the files map, so a.jpg goes too.
        waitFor(() -> t.files.isEmpty(), 5000);
        assertFalse(t.files.containsKey("a.jpg"));
        onEdt(() -> {
            dialog.dispose();
            return null;
        });
        hangUp(t);
    }

    /**
     * ISO-8859-1 maps each char to one byte, the same charset the assertions use to read files
     * back.
     */
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }
}

package br.com.alvonia.tc.server;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.later;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import br.com.alvonia.tc.server.gui.AddMediaDialog;
import br.com.alvonia.tc.server.gui.TcTree;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Gif;
import br.org.mivenia.j18n.J18N;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;
import stubs.TerminalStandIn.Message;

/**
 * Media management of the SC501 terminals that take a GIF (TC_406, TC_506_S) or a 128x64 bitmap (TC_505, TC_507)
 * (jobs.md §2 G1): the file picked in AddMediaDialog goes to the terminal with its mode, repetitions and duration.
 */
class AddMediaDialogTest {

    static File gif, bmp;

    @BeforeAll
    static void start() throws Exception {
        File home = AppTestSupport.start();
        BufferedImage picture = new BufferedImage(128, 64, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 128, 64);
        g.setColor(Color.BLACK);
        g.fillRect(10, 20, 30, 12);
        g.dispose();
        gif = new File(home, "oferta.gif");
        bmp = new File(home, "oferta.bmp");
        ImageIO.write(picture, "gif", gif);
        ImageIO.write(picture, "bmp", bmp);
    }

    /** TC_406 and TC_506_S take the same path in AddMediaDialog. */
    @Test
    void gifGoesToTc406() throws Exception {
        try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, "tc406", "1.00")) {
            Message m = send(tc, gif, Gif.ExhibitionMode.LOOP, 3, 4);
            assertEquals(String.format("#gif010304%06X0000\u0017", gif.length()), m.text);
            assertArrayEquals(Files.readAllBytes(gif.toPath()), m.payload);
        }
    }

    /** TC_505 and TC_507 take the same path in AddMediaDialog. */
    @Test
    void bitmapGoesToTc505() throws Exception {
        try (TerminalStandIn tc = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, "tc505", "1.00")) {
            Message m = send(tc, bmp, Gif.ExhibitionMode.LOOP, 3, 4);
            // Img: "#img", 30, mode (31 = loop), 30, repetitions (a byte), 30, duration + 30, 30, 31 (one image)
            assertTrue(m.text.startsWith("#img010\u00030401"), m.toString());
            // 1 bit per pixel, rows top-down, MSB first: the picture's pixels (palette index 1 = white).
            BufferedImage picture = ImageIO.read(bmp);
            assertEquals(128 * 64 / 8, m.payload.length);
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 128; x++)
                    assertEquals(picture.getRaster().getSample(x, y, 0), (m.payload[y * 16 + x / 8] >> (7 - x % 8)) & 1,
                            "pixel " + x + "," + y);
        }
    }

    /** Media management... on the terminal's node; Browse... picks the file; mode, repetitions, duration; Save. */
    static Message send(TerminalStandIn tc, File file, Gif.ExhibitionMode mode, int repetitions, int duration) throws Exception {
        TcTree tree = find(Application.getMainWindow().getContentPane(), TcTree.class, t -> true);
        waitFor(() -> node(tree, tc) != null, 5000);
        JMenuItem item = onEdt(() -> {
            tree.setSelectionPath(new TreePath(node(tree, tc).getPath()));
            for (Component c : tree.getComponentPopupMenu().getComponents())
                if (c instanceof JMenuItem && c.isVisible() && (J18N.tr("Media management") + "...").equals(((JMenuItem) c).getText()))
                    return (JMenuItem) c;
            return null;
        });
        later(item::doClick);
        AddMediaDialog dialog = window(AddMediaDialog.class, d -> true, 5000);

        later(button(dialog, "Browse")::doClick);
        JDialog chooserDialog = window(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null, 5000);
        int from = tc.mark();
        onEdt(() -> {
            JFileChooser chooser = find(chooserDialog, JFileChooser.class, c -> true);
            chooser.setSelectedFiles(new File[] {file}); // the dialog's chooser takes several files
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> file.getPath().equals(find(dialog, JTextField.class, f -> true).getText()), 5000);
        onEdt(() -> {
            find(dialog, JComboBox.class, c -> true).setSelectedItem(mode);
            JSpinner durationSpinner = find(dialog, JSpinner.class, s -> true); // the first, then repetitions
            find(dialog, JSpinner.class, s -> s != durationSpinner).setValue(repetitions);
            durationSpinner.setValue(duration);
            button(dialog, "Save").doClick();
            dialog.dispose();
            return null;
        });
        Message m = tc.awaitMessage(from, x -> x.id.equals("#gif") || x.id.equals("#img"), 5000);
        assertNotNull(m, "nothing sent");
        return m;
    }

    static DefaultMutableTreeNode node(TcTree tree, TerminalStandIn tc) {
        Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
            if (n.getUserObject() instanceof AbstractTcConnection
                    && tc.name.equals(((AbstractTcConnection) n.getUserObject()).getTerminal().getTcName()))
                return n;
        }
        return null;
    }

    static AbstractButton button(java.awt.Container root, String text) {
        return find(root, AbstractButton.class, b -> b.getText() != null && b.getText().startsWith(J18N.tr(text)));
    }
}

package br.com.alvonia.tc.server;

import static br.com.alvonia.tc.server.AppTestSupport.find;
import static br.com.alvonia.tc.server.AppTestSupport.later;
import static br.com.alvonia.tc.server.AppTestSupport.onEdt;
import static br.com.alvonia.tc.server.AppTestSupport.waitFor;
import static br.com.alvonia.tc.server.AppTestSupport.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Enumeration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SpinnerNumberModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.gui.ConfigIpDinamicDialog;
import br.com.alvonia.tc.server.gui.ConfigLineDialog;
import br.com.alvonia.tc.server.gui.ConfigMiscDialog;
import br.com.alvonia.tc.server.gui.ConfigTCP501Dialog;
import br.com.alvonia.tc.server.gui.REConf02Dialog;
import br.com.alvonia.tc.server.gui.TcTree;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.org.mivenia.j18n.J18N;
import stubs.TerminalStandIn;
import stubs.TerminalStandIn.Dialect;

/** SC501 terminals (TC502, TC505, TC507, TC406 ...) against the started program on port 6500. */
class Sc501TerminalTest {

    private static TcTree tree;
    private TerminalStandIn terminal;

    @BeforeAll
    static void start() throws Exception {
        AppTestSupport.start();
        tree = find(Application.getMainWindow().getContentPane(), TcTree.class, t -> true);
        new Product().setBarcode("7891000100103").setDescription("Leite 1L").setPrice1("4.99").setPrice2("5.49").save();
    }

    @AfterEach
    void disconnect() throws Exception {
        if (terminal != null)
            terminal.close();
    }

    @Test
    void handshakeShowsTheTerminalInTheTreeWhileLivePollingKeepsIt() throws Exception {
        DefaultMutableTreeNode node = connect("tc502");
        assertTrue(label(node).contains(terminal.name) && label(node).contains("Busca preço"), label(node));
        JCheckBox showName = find(Application.getMainWindow().getContentPane(), JCheckBox.class,
                c -> c.getText().equals(J18N.tr("Show name")));
        onEdt(() -> {
            showName.doClick();
            return null;
        });
        assertFalse(label(node).contains(terminal.name), label(node));
        assertTrue(label(node).contains("Busca preço"), label(node));

        // Past the 15 s idle timeout the terminal is still there, because it answers #live?.
        Thread.sleep(16000);
        assertTrue(terminal.received().stream().filter(m -> m.equals("#live?")).count() >= 2, "" + terminal.received());
        assertTrue(terminal.isConnected());
        assertNotNull(nodeOf(terminal));

        // Only the terminal that goes away leaves the tree.
        try (TerminalStandIn other = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, "tc505", "1.00")) {
            waitFor(() -> nodeOfQuietly(other) != null, 5000);
            terminal.close();
            waitFor(() -> nodeOfQuietly(terminal) == null, 5000);
            Thread.sleep(500);
            assertNotNull(nodeOf(other));
        }
    }

    /** Newer firmware takes the #updconfig -> #audioconfig -> #fullmacaddr chain; two at once must not disturb each other. */
    @Test
    void terminalsThatConnectAtTheSameMomentBothCompleteTheHandshake() throws Exception {
        try (TerminalStandIn e = new TerminalStandIn(Dialect.SC501, "tc506e", "1.00");
                TerminalStandIn s = new TerminalStandIn(Dialect.SC501, "tc506s", "1.00")) {
            CompletableFuture<Void> other = CompletableFuture.runAsync(() -> {
                try {
                    s.open("127.0.0.1", 6500);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
            });
            e.open("127.0.0.1", 6500);
            other.get();
            for (TerminalStandIn t : new TerminalStandIn[] { e, s }) {
                assertNotNull(t.await(0, m -> m.equals("#fullmacaddr?"), 5000), t.name + " " + t.received());
                waitFor(() -> nodeOfQuietly(t) != null, 5000);
            }
        }
    }

    @ParameterizedTest
    @ValueSource(strings = { "tc502", "tc507", "tc406" })
    void barcodeIsAnsweredFromTheProductDatabase(String type) throws Exception {
        connect(type);
        assertEquals("#Leite 1L|4.99 5.49", terminal.query("7891000100103", 5000));
        assertEquals("#nfound", terminal.query("7890000000000", 5000));
    }

    /** TCP may cut a barcode over two reads or deliver two barcodes in one read: each is still answered. */
    @Test
    void barcodesSplitOverTwoReadsOrSentInOneReadAreEachAnswered() throws Exception {
        connect("tc502");
        int from = terminal.mark();
        terminal.send("#78910001");
        terminal.send("00103\0");
        assertNotNull(terminal.await(from, m -> m.equals("#Leite 1L|4.99 5.49"), 5000), "" + terminal.received());
        from = terminal.mark();
        terminal.send("#7891000100103\0#7890000000000\0");
        assertNotNull(terminal.await(from, m -> m.equals("#Leite 1L|4.99 5.49"), 5000), "" + terminal.received());
        assertNotNull(terminal.await(from, m -> m.equals("#nfound"), 5000), "" + terminal.received());
    }

    /** A #fullmacaddr reply cut over two reads keeps its MAC; a barcode in the same read as an #audioconfig reply is answered. */
    @Test
    void macAndAudioRepliesSplitOrFollowedByABarcodeLoseNothing() throws Exception {
        AbstractTcConnection connection = (AbstractTcConnection) connect("tc506s").getUserObject();
        terminal.send("#fullmacaddr1A00:11:22");
        Thread.sleep(300);
        terminal.send(":33:44:AA00");
        waitFor(() -> "00:11:22:33:44:AA".equals(connection.getTerminal().getMacAddress()), 5000);
        int from = terminal.mark();
        terminal.send("#audioconfig1#7891000100103\0");
        assertNotNull(terminal.await(from, m -> m.equals("#Leite 1L|4.99 5.49"), 5000), "" + terminal.received());
    }

    /** A 2D code: the product, then its fields 2 s later, while the window keeps answering; unknown and invalid gets #nfound. */
    @Test
    void dataMatrixFieldsFollowTheProductWithoutHoldingTheWindow() throws Exception {
        connect("tc502");
        int from = terminal.mark();
        terminal.send("#0107891000100103713123456\u001D21ABC123\u001D1726123110LOTE1\0");
        assertNotNull(terminal.await(from, m -> m.equals("#Leite 1L|4.99 5.49"), 5000), "" + terminal.received());
        long start = System.currentTimeMillis();
        onEdt(() -> null);
        assertTrue(System.currentTimeMillis() - start < 1000, "the window waited " + (System.currentTimeMillis() - start) + " ms");
        assertNotNull(terminal.await(from, m -> m.equals("#Ms:123456|L:LOTE1 V:12.26"), 5000), "" + terminal.received());
        assertEquals("#nfound", terminal.query("0107890000000000713123456\u001D99X", 5000));
    }

    @Test
    void restartTerminalSendsTheResetCodeAndDropsTheTerminal() throws Exception {
        DefaultMutableTreeNode node = connect("tc505");
        int from = terminal.mark();
        click(node, J18N.tr("Restart Terminal"));
        assertEquals("#restartsoft\u00A5\u00CC\u005A\u0033", terminal.await(from, m -> m.startsWith("#restartsoft"), 5000));
        waitFor(() -> !terminal.isConnected() && nodeOfQuietly(terminal) == null, 5000);
    }

    @Test
    void closeConnectionDropsTheTerminal() throws Exception {
        DefaultMutableTreeNode node = connect("tc502");
        assertFalse(shown(item(node, J18N.tr("Miscellaneous") + "...")));
        click(node, J18N.tr("Close connection"));
        waitFor(() -> !terminal.isConnected() && nodeOfQuietly(terminal) == null, 5000);
    }

    @Test
    void textAndNetworkDialogShowsAndSendsTheTerminalLines() throws Exception {
        DefaultMutableTreeNode node = connect("tc502");
        click(node, J18N.tr("Text") + " / " + J18N.tr("Network"));
        ConfigLineDialog dialog = window(ConfigLineDialog.class, d -> true, 5000);
        JTextField line1 = field(dialog, "Consulte");
        assertNotNull(field(dialog, "127.0.0.2"));
        int from = terminal.mark();
        onEdt(() -> {
            line1.setText("Ofertas");
            return null;
        });
        later(button(dialog, J18N.tr("Save"))::doClick);
        assertEquals(J18N.tr("Settings saved! The terminal will restart"), AppTestSupport.optionPaneMessage(5000));
        assertNotNull(terminal.await(from, m -> m.startsWith("#reconf02"), 5000));
        assertEquals("Ofertas", terminal.config[TerminalStandIn.TEXT1]);
        assertEquals("o preco", terminal.config[TerminalStandIn.TEXT2]);
        assertEquals(5, terminal.exhibitionTime);
        waitFor(() -> !terminal.isConnected(), 5000);
    }

    @Test
    void dhcpDialogReadsAndSetsTheIpMode() throws Exception {
        DefaultMutableTreeNode node = connect("tc502");
        click(node, J18N.tr("DHCP"));
        ConfigIpDinamicDialog dialog = window(ConfigIpDinamicDialog.class, d -> true, 5000);
        AbstractButton fixed = find(dialog.getContentPane(), JRadioButton.class, b -> b.getText().equals(J18N.tr("Fixed IP")));
        waitFor(fixed::isSelected, 5000);
        later(find(dialog.getContentPane(), JRadioButton.class, b -> b.getText().equals(J18N.tr("Dynamic IP")))::doClick);
        later(button(dialog, J18N.tr("OK"))::doClick);
        waitFor(() -> terminal.dhcp && !dialog.isShowing(), 5000);
    }

    @Test
    void gatewayAndTerminalDialogShowsAndSendsNameAndGateway() throws Exception {
        DefaultMutableTreeNode node = connect("tc507");
        String oldName = terminal.name;
        click(node, J18N.tr("Gateway / Terminal"));
        ConfigTCP501Dialog dialog = window(ConfigTCP501Dialog.class, d -> true, 5000);
        JTextField name = field(dialog, oldName);
        JTextField gateway = field(dialog, "127.0.0.1");
        JButton ok = button(dialog, J18N.tr("OK"));
        // An empty gateway disables OK, so it is not sent.
        onEdt(() -> {
            gateway.setText("");
            return null;
        });
        assertFalse(onEdt(ok::isEnabled));
        onEdt(() -> {
            name.setText("CAIXA 2");
            gateway.setText("10.0.0.1");
            return null;
        });
        later(button(dialog, J18N.tr("OK"))::doClick);
        waitFor(() -> "CAIXA 2".equals(terminal.name) && "10.0.0.1".equals(terminal.gateway) && !dialog.isShowing(), 5000);
    }

    @Test
    void miscellaneousDialogOfA506ESendsTheLines() throws Exception {
        DefaultMutableTreeNode node = connect("tc506e");
        click(node, J18N.tr("Miscellaneous") + "...");
        ConfigMiscDialog dialog = window(ConfigMiscDialog.class, d -> true, 5000);
        JTextField line4 = field(dialog, "Obrigado");
        int from = terminal.mark();
        onEdt(() -> {
            line4.setText("Volte sempre");
            return null;
        });
        later(button(dialog, J18N.tr("OK"))::doClick);
        assertNotNull(terminal.await(from, m -> m.startsWith("#reconf02"), 5000));
        assertEquals("Volte sempre", terminal.config[TerminalStandIn.TEXT4]);
        assertEquals("Consulte", terminal.config[TerminalStandIn.TEXT1]);
        waitFor(() -> !dialog.isShowing(), 5000);
    }

    /** The debug menu is shown only with app.debugEnabled (false as shipped); its items work either way. */
    @Test
    void debugMenuSendsItsCommands() throws Exception {
        DefaultMutableTreeNode node = connect("tc502");
        assertEquals(Application.DEBUG_ENABLED, shown(item(node, "SC501 Debug")));
        for (String command : new String[] { "#live?", "#checklive", "#config02?", "#paramconfig?", "#wlanconfig?", "#alwayslive" }) {
            int from = terminal.mark();
            click(node, command);
            assertNotNull(terminal.await(from, m -> m.startsWith(command), 5000), command);
        }
        assertTrue(terminal.alwaysLive);

        click(node, "#reconf02");
        REConf02Dialog dialog = window(REConf02Dialog.class, d -> true, 5000);
        JTextField serverIp = field(dialog, "127.0.0.1");
        JSpinner time = find(dialog.getContentPane(), JSpinner.class, x -> true);
        int from = terminal.mark();
        onEdt(() -> {
            serverIp.setText("10.0.0.9");
            // The largest time the dialog offers must fit the protocol byte.
            time.setValue(((SpinnerNumberModel) time.getModel()).getMaximum());
            return null;
        });
        later(button(dialog, J18N.tr("Send"))::doClick);
        assertNotNull(terminal.await(from, m -> m.startsWith("#reconf02"), 5000));
        assertEquals("10.0.0.9", terminal.config[TerminalStandIn.SERVER_IP]);
        assertEquals("Obrigado", terminal.config[TerminalStandIn.TEXT4]);
        assertEquals(79, terminal.exhibitionTime);

        click(node, "#restartsoft");
        JOptionPane codeInput = find(window(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null, 5000),
                JOptionPane.class, p -> true);
        from = terminal.mark();
        onEdt(() -> {
            codeInput.setInputValue("0x0102A3B4");
            codeInput.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        assertEquals("#restartsoft\u0001\u0002\u00A3\u00B4", terminal.await(from, m -> m.startsWith("#restartsoft"), 5000));
        waitFor(() -> !terminal.isConnected(), 5000);
    }

    /** Connects a stand-in of the given model and waits for its node in the device tree and the first #live?. */
    private DefaultMutableTreeNode connect(String type) throws Exception {
        terminal = TerminalStandIn.connect(Dialect.SC501, "127.0.0.1", 6500, type, "1.00");
        AtomicReference<DefaultMutableTreeNode> node = new AtomicReference<>();
        waitFor(() -> node.updateAndGet(n -> nodeOfQuietly(terminal)) != null, 5000);
        assertNotNull(terminal.await(0, m -> m.equals("#live?"), 5000));
        return node.get();
    }

    private static DefaultMutableTreeNode nodeOfQuietly(TerminalStandIn t) {
        try {
            return nodeOf(t);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tree node of the terminal's connection, found by the name the terminal reported. */
    private static DefaultMutableTreeNode nodeOf(TerminalStandIn t) throws Exception {
        String name = t.name;
        return onEdt(() -> {
            Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
                if (n.getUserObject() instanceof AbstractTcConnection
                        && name.equals(((AbstractTcConnection) n.getUserObject()).getTerminal().getTcName()))
                    return n;
            }
            return null;
        });
    }

    /** The text the tree shows for the node. */
    private static String label(DefaultMutableTreeNode node) throws Exception {
        return onEdt(() -> ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0,
                false)).getText());
    }

    /** Selects the node and returns the item of its popup menu (submenus included) with that text. */
    private static JMenuItem item(DefaultMutableTreeNode node, String text) throws Exception {
        return onEdt(() -> {
            tree.setSelectionPath(new TreePath(node.getPath()));
            return menuItem(tree.getComponentPopupMenu(), i -> i.getText().equals(text));
        });
    }

    private static JMenuItem menuItem(MenuElement menu, Predicate<JMenuItem> accept) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && accept.test((JMenuItem) e))
                return (JMenuItem) e;
            JMenuItem inner = menuItem(e, accept);
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** True if the popup menu would show the item: it and the submenus it sits in are visible. */
    private static boolean shown(JMenuItem item) {
        for (Component c = item; c instanceof JMenuItem; c = ((JPopupMenu) c.getParent()).getInvoker())
            if (!c.isVisible())
                return false;
        return true;
    }

    /** Clicks the popup menu item; apart from the debug commands ("#..."), the menu must show it for this terminal. */
    private static void click(DefaultMutableTreeNode node, String text) throws Exception {
        JMenuItem item = item(node, text);
        assertNotNull(item, text);
        assertTrue(text.startsWith("#") || shown(item), text);
        later(item::doClick);
    }

    /** Waits for the dialog's text field that shows the given text (filled from the terminal's answer). */
    private static JTextField field(Container dialog, String text) throws Exception {
        waitFor(() -> find(dialog, JTextField.class, f -> text.equals(f.getText())) != null, 5000);
        return find(dialog, JTextField.class, f -> text.equals(f.getText()));
    }

    /** Waits until the dialog's button with the given text is enabled. */
    private static JButton button(Container dialog, String text) throws Exception {
        waitFor(() -> find(dialog, JButton.class, b -> text.equals(b.getText()) && b.isEnabled()) != null, 5000);
        return find(dialog, JButton.class, b -> text.equals(b.getText()));
    }
}

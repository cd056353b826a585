import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import stubs.TerminalStandIn;

/**
 * The 001_part example server driven through its window (Principal), with a terminal stand-in on port 6500.
 * Servidor binds 6500 for good (its ServerSocket is never closed), so one window and one server serve the
 * whole class, in order. Needs a display (xvfb-run).
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExampleServer001Test {

    Principal gui;
    TerminalStandIn tc;

    @BeforeAll
    void openWindow() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            gui = new Principal();
            gui.setVisible(true);
        });
    }

    @AfterAll
    void closeWindow() throws Exception {
        if (tc != null)
            tc.close();
        SwingUtilities.invokeAndWait(() -> gui.dispose());
    }

    @Test
    @Order(1)
    void iniciarStartsTheServerOnlyOnce() throws Exception {
        assertEquals("Servidor Iniciado", click(gui.mIniciarServidor, 5000));
        assertEquals("Erro ao iniciar o servidor", click(gui.mIniciarServidor, 5000));
    }

    @Test
    @Order(2)
    void terminalHandshakesAndIsListed() throws Exception {
        tc = TerminalStandIn.connect(TerminalStandIn.Dialect.EXAMPLE_001, "127.0.0.1", 6500, "tc502", "1.00");
        waitFor(() -> gui.server.gettab().size() == 1);
        assertEquals("127.0.0.1/TC502|1.00", gui.server.gettab().get(0).toString());
        assertNull(click(gui.bListarTerminais, 0));
        assertEquals("Não há mais terminais conectados", click(gui.bListarTerminais, 5000));
        SwingUtilities.invokeAndWait(() -> gui.conectList.select(0));
        assertEquals("/127.0.0.1", gui.conectList.getSelectedItem());
    }

    @Test
    @Order(3)
    void barcodesAreLookedUpInPricetab() throws Exception {
        assertEquals("#Leite Integral 1L|4,99", tc.query("7891000100103", 5000));
        assertEquals("#nfound", tc.query("0000000000000", 5000));
    }

    @Test
    @Order(4)
    void enviarMensagemSendsMesg() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            gui.txMsgL1.setText("Oi");
            gui.txMsgL2.setText("Tudo bem");
            gui.txTempMsg.setText("5");
        });
        int from = tc.mark();
        assertNull(click(gui.bMensagem, 0));
        // The stand-in keeps bytes as ISO-8859-1 chars, so equal strings mean equal bytes.
        assertEquals("#mesg2Oi8Tudo bem50", tc.await(from, m -> m.startsWith("#mesg"), 5000));
    }

    @Test
    @Order(5)
    void receberConfiguracaoFillsTheFields() throws Exception {
        int from = tc.mark();
        tc.configReplyDelayMs = 500; // a reply slower than 200 ms still fills the form
        assertNull(click(gui.bConfiguracao, 0));
        tc.configReplyDelayMs = 0;
        assertEquals("#config02?", tc.await(from, m -> m.startsWith("#config02?"), 5000));
        assertEquals("127.0.0.1|127.0.0.2|255.255.255.0|Consulte|o preco|aqui|Obrigado|5", fields());
    }

    @Test
    @Order(6)
    void enviarConfiguracaoSendsReconf() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            gui.txIpServidor.setText("10.0.0.1");
            gui.txIpTerminal.setText("10.0.0.50");
            gui.txTexto1.setText("Bem-vindo");
            gui.txTempExib.setText("7");
        });
        int from = tc.mark();
        assertNull(click(gui.bEnviaConfig, 0));
        assertEquals("#reconf02810.0.0.1910.0.0.50=255.255.255.09Bem-vindo7o preco4aqui8Obrigado7",
                tc.await(from, m -> m.startsWith("#reconf02"), 5000));
        waitFor(() -> tc.config[TerminalStandIn.TEXT1].equals("Bem-vindo") && tc.exhibitionTime == 7);
    }

    @Test
    @Order(7)
    void reiniciarTerminalSendsRestartsoft() throws Exception {
        int from = tc.mark();
        SwingUtilities.invokeLater(gui.mReiniciar::doClick); // the only dialog must be the restart one below
        assertEquals("#restartsoft\0\0\0\0", tc.await(from, m -> m.startsWith("#restartsoft"), 5000));
        // The stand-in answers #restartsoft_ok; the server's Terminal thread then shows this dialog.
        assertEquals("Terminal Reiniciado", closeDialog(5000));
    }

    /** Clicks on the EDT; returns the message of the dialog it opens (then closed), or null if none in waitMs. */
    private static String click(AbstractButton b, long waitMs) throws Exception {
        SwingUtilities.invokeLater(b::doClick);
        SwingUtilities.invokeAndWait(() -> { }); // runs after the click, or inside the modal dialog's loop
        return closeDialog(waitMs);
    }

    /** Message of a showing JOptionPane dialog, which is then disposed; null if none shows within waitMs. */
    private static String closeDialog(long waitMs) throws Exception {
        long end = System.currentTimeMillis() + waitMs;
        String[] msg = { null };
        while (true) {
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows())
                    if (msg[0] == null && w instanceof JDialog && w.isShowing())
                        for (Component c : ((JDialog) w).getContentPane().getComponents())
                            if (c instanceof JOptionPane) {
                                msg[0] = String.valueOf(((JOptionPane) c).getMessage());
                                w.dispose();
                            }
            });
            if (msg[0] != null || System.currentTimeMillis() >= end)
                return msg[0];
            Thread.sleep(50);
        }
    }

    private String fields() throws Exception {
        String[] s = { null };
        SwingUtilities.invokeAndWait(() -> s[0] = String.join("|", gui.txIpServidor.getText(),
                gui.txIpTerminal.getText(), gui.txMask.getText(), gui.txTexto1.getText(), gui.txTexto2.getText(),
                gui.txTexto3.getText(), gui.txTexto4.getText(), gui.txTempExib.getText()));
        return s[0];
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }
}

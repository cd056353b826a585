/*
 * Builds a dialog that reads a terminal's display time, four text line pairs, netmask and terminal
 * IP over its connection, and sends edited values back. The constructor lays out the Swing
 * controls and then calls __init. __init locks the form, registers reply listeners, sends query
 * commands for the connection's protocol and re-evaluates the OK button. The #config02 and
 * #extconfig replies fill the fields and unlock the form. The #config02 reply is also kept in
 * sc501Params, because saving reuses its server IP. Edits reported through the text fields'
 * onChange re-run __onUiChange, and OK sends one REConf02 built from the current field values,
 * then closes the dialog.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.JTextFieldLimit;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02Q;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.REConf02;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetAudioStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetBrightness;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetSensorStatus;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDGetVolume;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetEnableKey;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDbGetLEC;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetTimeExhib;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class ConfigLineDialog extends GuiTcDialog {
    private static final String IP_REGEX = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    private final GuiPanel contentPane;
    private final GuiPanel displayTimePanel;
    private final JLabel lblDisplayTime;
    private final JSpinner spinnerDisplayTime;
    private final JLabel lblSeconds;
    private final JLabel lblNetmask;
    private final JTextField txtNetMask;
    private final JLabel lblIpTerminal;
    private final JTextField txtIpTerminal;
    private final GuiPanel linePanel;
    private final JLabel lblLine1;
    private final JTextField txtLine1;
    private final JLabel lblLine2;
    private final JTextField txtLine2;
    private final JLabel lblLine3;
    private final JTextField txtLine3;
    private final JLabel lblLine4;
    private final JTextField txtLine4;
    private final JButton btnOk;
    private final JButton btnCancel;
    /**
     * Stays null until the first #config02 reply arrives, and __save sends nothing while it is
     * null. It is kept after filling the form because the save request reuses its serverIp, which
     * has no field in this dialog.
     */
    private Config02.ConfigParams sc501Params;

    /**
     * An inner, non-static class, so its onChange can reach the dialog's __onUiChange. It calls
     * super first so the base TextField handling still runs before the OK button and netmask
     * colour are recomputed.
     */
    private class CustomUiTextField extends TextField {
        @Override
        protected void onChange() {
            super.onChange();
            __onUiChange();
        }
    }

    /**
     * Compiles the pattern on each call and matches the whole text. The field's text colour
     * becomes black on a match and red otherwise, and the same result is returned. An empty field
     * does not match, so it turns red.
     */
    private static boolean __validateInput(final JTextField field) {
        final String text = field.getText();
        final Pattern pattern = Pattern.compile(IP_REGEX);
        final Matcher m = pattern.matcher(text);

        if (m.matches()) {
            field.setForeground(Color.BLACK);
            return true;
        }

        field.setForeground(Color.RED);
        return false;
    }

    public ConfigLineDialog(final TcConnection connection) {
        super(connection);

        // The inner tr calls translate the words one at a time, and the outer tr fills the two %s
        // slots with the peer's host address and the terminal's name.
        setTitle(J18N.tr(J18N.tr("Text") + " / " + J18N.tr("Network") + " - %s (%s)", connection.getInetAddress().getHostAddress(), connection.getTerminal().getTcName()));

        setResizable(false);

        getContentPane().setLayout(new BorderLayout());

        contentPane = new GuiPanel();
        getContentPane().add(contentPane, BorderLayout.CENTER);
        final GridBagLayout gbl_contentPane = new GridBagLayout();
        gbl_contentPane.columnWidths = new int[] { 0, 0 };
        gbl_contentPane.rowHeights = new int[] { 0, 0, 0, 0 };
        gbl_contentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
        gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        contentPane.setLayout(gbl_contentPane);

        displayTimePanel = new GuiPanel();
        final GridBagConstraints gbc_displayTimePanel = new GridBagConstraints();
        gbc_displayTimePanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_displayTimePanel.insets = new Insets(5, 5, 0, 5);
        gbc_displayTimePanel.gridx = 0;
        gbc_displayTimePanel.gridy = 0;
        contentPane.add(displayTimePanel, gbc_displayTimePanel);
        final GridBagLayout gbl_displayTimePanel = new GridBagLayout();
        gbl_displayTimePanel.columnWidths = new int[] { 0, 0, 0, 0 };
        gbl_displayTimePanel.rowHeights = new int[] { 0, 0 };
        gbl_displayTimePanel.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
        gbl_displayTimePanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
        displayTimePanel.setLayout(gbl_displayTimePanel);

        lblDisplayTime = new JLabel(J18N.tr("Display Time") + ":");
        final GridBagConstraints gbc_lblDisplayTime = new GridBagConstraints();
        gbc_lblDisplayTime.anchor = GridBagConstraints.WEST;
        gbc_lblDisplayTime.gridx = 0;
        gbc_lblDisplayTime.gridy = 0;
        displayTimePanel.add(lblDisplayTime, gbc_lblDisplayTime);

        spinnerDisplayTime = new JSpinner();
        // Starts at 3, with a range of 1 to 30 in steps of 1. The next line makes the editor's
        // text non-editable, so the value can change only through the arrows or setValue, never by
        // typing.
        spinnerDisplayTime.setModel(new SpinnerNumberModel(3, 1, 30, 1));
        ((JSpinner.DefaultEditor) spinnerDisplayTime.getEditor()).getTextField().setEditable(false);
        final GridBagConstraints gbc_spinnerDisplayTime = new GridBagConstraints();
        gbc_spinnerDisplayTime.fill = GridBagConstraints.HORIZONTAL;
        gbc_spinnerDisplayTime.insets = new Insets(0, 5, 0, 0);
        gbc_spinnerDisplayTime.gridx = 1;
        gbc_spinnerDisplayTime.gridy = 0;
        displayTimePanel.add(spinnerDisplayTime, gbc_spinnerDisplayTime);

        lblSeconds = new JLabel(J18N.tr("Seconds"));
        final GridBagConstraints gbc_lblSeconds = new GridBagConstraints();
        gbc_lblSeconds.insets = new Insets(0, 5, 0, 0);
        gbc_lblSeconds.anchor = GridBagConstraints.WEST;
        gbc_lblSeconds.gridx = 2;
        gbc_lblSeconds.gridy = 0;
        displayTimePanel.add(lblSeconds, gbc_lblSeconds);

        linePanel = new GuiPanel();
        final GridBagConstraints gbc_linePanel = new GridBagConstraints();
        gbc_linePanel.insets = new Insets(5, 5, 0, 5);
        gbc_linePanel.fill = GridBagConstraints.BOTH;
        gbc_linePanel.gridx = 0;
        gbc_linePanel.gridy = 1;
        contentPane.add(linePanel, gbc_linePanel);
        final GridBagLayout gbl_linePanel = new GridBagLayout();
        gbl_linePanel.columnWidths = new int[] { 0, 0, 0 };
        gbl_linePanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
        gbl_linePanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
        gbl_linePanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
        linePanel.setLayout(gbl_linePanel);

        lblLine1 = new JLabel(J18N.tr("Line %d and %d", 1, 2) + ":");

        final GridBagConstraints gbc_lblLine1 = new GridBagConstraints();
        gbc_lblLine1.anchor = GridBagConstraints.WEST;
        gbc_lblLine1.gridx = 0;
        gbc_lblLine1.gridy = 0;
        linePanel.add(lblLine1, gbc_lblLine1);

        txtLine1 = new CustomUiTextField();
        final GridBagConstraints gbc_txtLine1 = new GridBagConstraints();
        gbc_txtLine1.insets = new Insets(0, 5, 0, 0);
        gbc_txtLine1.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine1.gridx = 1;
        gbc_txtLine1.gridy = 0;
        linePanel.add(txtLine1, gbc_txtLine1);
        txtLine1.setColumns(10);
        // The field's document is replaced with a JTextFieldLimit(20) after the field has been
        // created and added to the panel. The same is done for all four line fields, but not for
        // the netmask or IP fields.
        txtLine1.setDocument(new JTextFieldLimit(20));

        lblLine2 = new JLabel(J18N.tr("Line %d and %d", 3, 4) + ":");
        final GridBagConstraints gbc_lblLine2 = new GridBagConstraints();
        gbc_lblLine2.anchor = GridBagConstraints.WEST;
        gbc_lblLine2.insets = new Insets(5, 0, 0, 0);
        gbc_lblLine2.gridx = 0;
        gbc_lblLine2.gridy = 1;
        linePanel.add(lblLine2, gbc_lblLine2);

        txtLine2 = new CustomUiTextField();
        final GridBagConstraints gbc_txtLine2 = new GridBagConstraints();
        gbc_txtLine2.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine2.insets = new Insets(5, 5, 0, 0);
        gbc_txtLine2.gridx = 1;
        gbc_txtLine2.gridy = 1;
        linePanel.add(txtLine2, gbc_txtLine2);
        txtLine2.setColumns(10);
        txtLine2.setDocument(new JTextFieldLimit(20));

        lblLine3 = new JLabel(J18N.tr("Line %d and %d", 5, 6) + ":");
        final GridBagConstraints gbc_lblLine3 = new GridBagConstraints();
        gbc_lblLine3.anchor = GridBagConstraints.WEST;
        gbc_lblLine3.insets = new Insets(5, 0, 0, 0);
        gbc_lblLine3.gridx = 0;
        gbc_lblLine3.gridy = 2;
        linePanel.add(lblLine3, gbc_lblLine3);

        txtLine3 = new CustomUiTextField();
        final GridBagConstraints gbc_txtLine3 = new GridBagConstraints();
        gbc_txtLine3.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine3.insets = new Insets(5, 5, 0, 0);
        gbc_txtLine3.gridx = 1;
        gbc_txtLine3.gridy = 2;
        linePanel.add(txtLine3, gbc_txtLine3);
        txtLine3.setColumns(10);
        txtLine3.setDocument(new JTextFieldLimit(20));

        lblLine4 = new JLabel(J18N.tr("Line %d and %d", 7, 8) + ":");
        final GridBagConstraints gbc_lblLine4 = new GridBagConstraints();
        gbc_lblLine4.anchor = GridBagConstraints.WEST;
        gbc_lblLine4.insets = new Insets(5, 0, 0, 0);
        gbc_lblLine4.gridx = 0;
        gbc_lblLine4.gridy = 3;
        linePanel.add(lblLine4, gbc_lblLine4);

        txtLine4 = new CustomUiTextField();
        final GridBagConstraints gbc_txtLine4 = new GridBagConstraints();
        gbc_txtLine4.insets = new Insets(5, 5, 0, 0);
        gbc_txtLine4.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtLine4.gridx = 1;
        gbc_txtLine4.gridy = 3;
        linePanel.add(txtLine4, gbc_txtLine4);
        txtLine4.setColumns(10);
        txtLine4.setDocument(new JTextFieldLimit(20));

        lblNetmask = new JLabel(J18N.tr("Netmask") + ":");
        final GridBagConstraints gbc_lblNetmask = new GridBagConstraints();
        gbc_lblNetmask.anchor = GridBagConstraints.WEST;
        gbc_lblNetmask.insets = new Insets(5, 0, 0, 0);
        gbc_lblNetmask.gridx = 0;
        // The netmask and IP rows sit at gridy 4 and 5, beyond the four rows sized in rowHeights,
        // so GridBagLayout adds those rows itself. Because they live in linePanel, hiding
        // linePanel also hides them.
        gbc_lblNetmask.gridy = 4;
        linePanel.add(lblNetmask, gbc_lblNetmask);

        txtNetMask = new CustomUiTextField();
        final GridBagConstraints gbc_txtNetMask = new GridBagConstraints();
        gbc_txtNetMask.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtNetMask.insets = new Insets(5, 5, 0, 0);
        gbc_txtNetMask.gridx = 1;
        gbc_txtNetMask.gridy = 4;
        linePanel.add(txtNetMask, gbc_txtNetMask);
        txtNetMask.setColumns(10);

        lblIpTerminal = new JLabel(J18N.tr("IP Terminal") + ":");
        final GridBagConstraints gbc_lblIpTerminal = new GridBagConstraints();
        gbc_lblIpTerminal.anchor = GridBagConstraints.WEST;
        gbc_lblIpTerminal.insets = new Insets(5, 0, 0, 0);
        gbc_lblIpTerminal.gridx = 0;
        gbc_lblIpTerminal.gridy = 5;
        linePanel.add(lblIpTerminal, gbc_lblIpTerminal);

        txtIpTerminal = new CustomUiTextField();
        final GridBagConstraints gbc_txtIpTerminal = new GridBagConstraints();
        gbc_txtIpTerminal.fill = GridBagConstraints.HORIZONTAL;
        gbc_txtIpTerminal.insets = new Insets(5, 5, 0, 0);
        gbc_txtIpTerminal.gridx = 1;
        gbc_txtIpTerminal.gridy = 5;
        linePanel.add(txtIpTerminal, gbc_txtIpTerminal);
        txtIpTerminal.setColumns(10);

        // Sits in the SOUTH slot of the dialog's own content pane, outside the GuiPanel that
        // __init disables, so Cancel remains usable while the form is locked.
        final JPanel buttonPane = new GuiPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        final ActionListener okActionListener = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                __save();
            }
        };
        final ActionListener cancelActionListener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                dispose();
            }
        };

        btnOk = new JButton(J18N.tr("OK"));
        btnOk.addActionListener(okActionListener);
        buttonPane.add(btnOk);

        btnCancel = new JButton(J18N.tr("Cancel"));
        btnCancel.addActionListener(cancelActionListener);
        buttonPane.add(btnCancel);

        setDefaultButton(btnOk);
        setCancelButton(btnCancel);

        __init();
    }

    /**
     * The order matters. Listeners are registered before any query is written so that no reply can
     * arrive unhandled, and the form is disabled first so nothing can be saved before a reply has
     * filled it.
     */
    private void __init() {
        contentPane.setEnabled(false);
        btnOk.setEnabled(false);

        __initGui();
        __registerListeners();
        __requestTerminalInfo();

        // At this point txtLine1 is still empty, so readyTosave is false and OK stays disabled
        // until a reply or an edit changes the line text.
        __onUiChange();

        // Runs after __initGui, so the dialog is sized to whichever panels are still visible.
        pack();
    }

    /**
     * Returns without changes when there is no connection. For TC_506_MIDIA, TC_508 and TC_504 it
     * hides the whole line panel, which also hides the netmask and IP fields. Every other terminal
     * type keeps the panel visible.
     */
    private void __initGui() {
        final TcConnection connection = getConnection();
        if (connection == null) {
            return;
        }

        final TerminalType terminalType = connection.getTerminalType();
        switch (terminalType) {
            case TC_506_MIDIA:
            case TC_508:
                linePanel.setVisible(false);
                break;
            case TC_504:
                linePanel.setVisible(false);
                break;
            default:
                break;
        }
    }

    private void __registerListeners() {
        if (getConnection() == null) {
            return;
        }

        // The handler casts to Config02 without checking, so it relies on this tag carrying only
        // Config02 commands. It fills every field from the reply, which triggers the fields'
        // change handling, and then unlocks the form and OK.
        registerSc501CommandListener("#config02", new CommandListener() {
            @Override
            public void onCommandRead(final TcConnection connection, final Command command) {
                final Config02 response = (Config02) command;

                sc501Params = response.getParams();

                spinnerDisplayTime.setValue(sc501Params.exhibTime);
                txtLine1.setText(sc501Params.line1);
                txtLine2.setText(sc501Params.line2);
                txtLine3.setText(sc501Params.line3);
                txtLine4.setText(sc501Params.line4);
                txtNetMask.setText(sc501Params.netmask);
                txtIpTerminal.setText(sc501Params.terminalIp);

                contentPane.setEnabled(true);
                btnOk.setEnabled(true);
            }
        });

        // This handler only overwrites the netmask and IP fields and does not set sc501Params. If
        // it arrives alone, OK is enabled but __save still returns early until a #config02 reply
        // has been stored.
        registerSc501CommandListener("#extconfig", new CommandListener() {
            @Override
            public void onCommandRead(final TcConnection connection, final Command command) {
                final ExtConfig response = (ExtConfig) command;

                final ExtConfig.ConfigParams params = response.getParams();

                txtNetMask.setText(params.netmask);
                txtIpTerminal.setText(params.terminalIp);

                contentPane.setEnabled(true);
                btnOk.setEnabled(true);
            }
        });
    }

    /**
     * For SC501 it writes Config02Q and then ExtConfigQ, whose replies reach the two listeners
     * above. For SC504 it writes a set of queries chosen by terminal type and then
     * IDvGetTimeExhib. Any other connection class raises UnsupportedOperationException.
     */
    private void __requestTerminalInfo() {
        final TcConnection connection = getConnection();

        if (connection instanceof Sc501Connection) {
            connection.writeCommand(new Config02Q());
            connection.writeCommand(new ExtConfigQ());
        } else if (connection instanceof Sc504Connection) {
            // TC_504 terminals get the IDbGet enable-key and LEC queries, and every other SC504
            // terminal gets the audio, brightness, sensor and volume queries.
            if (connection.getTerminalType() != TerminalType.TC_504) {
                connection.writeCommand(new IDGetAudioStatus());
                connection.writeCommand(new IDGetBrightness());
                connection.writeCommand(new IDGetSensorStatus());
                connection.writeCommand(new IDGetVolume());
            } else {
                connection.writeCommand(new IDbGetEnableKey());
                connection.writeCommand(new IDbGetLEC());
            }
            // Written for both SC504 branches, after the type-specific queries.
            connection.writeCommand(new IDvGetTimeExhib());
        } else {
            throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
        }
    }

    /**
     * All controls are locked before an SC501 request is sent so a second click cannot send it
     * twice. Only SC501 connections can be saved here, and any other type throws.
     */
    private void __save() {
        final TcConnection connection = getConnection();

        if (connection instanceof Sc501Connection) {
            // Returns while the dialog is still open and its controls unchanged, so pressing OK
            // has no effect until a #config02 reply has been stored.
            if (sc501Params == null) {
                return;
            }
            contentPane.setEnabled(false);
            btnOk.setEnabled(false);
            btnCancel.setEnabled(false);
            // Arguments go in this order: server IP from the stored reply, terminal IP, netmask,
            // the four line pairs, then display time. The spinner holds a number, and its string
            // form, for example "3", is parsed back into an int.
            final REConf02 request = new REConf02(sc501Params.serverIp, txtIpTerminal.getText(), txtNetMask.getText(), txtLine1.getText(), txtLine2.getText(), txtLine3.getText(), txtLine4.getText(), Integer.parseInt(spinnerDisplayTime.getValue().toString()));
            connection.writeCommand(request);
            // Closes right after writing. No reply is awaited before the dialog goes away.
            dispose();
        } else {
            throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
        }
    }

    private void __onUiChange() {
        final TcConnection connection = getConnection();

        // Only an SC501 type is ready, once the first line pair is non-empty; save has no SC504
        // form.
        final boolean readyTosave = connection.getTerminal().getType().getSc501Id() != null && !txtLine1.getText().isEmpty();

        // Only recolours the netmask field (red when it is not a dotted IPv4 form). The terminal
        // IP field is not checked here.
        __validateInput(txtNetMask);

        // Overrides the enabled state set by the reply listeners whenever a field change runs this
        // method. Clearing txtLine1 therefore disables OK again, even after a reply has arrived.
        btnOk.setEnabled(readyTosave);
    }
}

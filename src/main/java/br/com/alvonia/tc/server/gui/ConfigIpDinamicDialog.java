/*
 * Reads and changes the DHCP setting of one terminal over an open AbstractTcConnection. While it
 * is being built, the dialog registers handlers for the "#paramconfig" reply and the
 * "#rparamconfig_ok\0" acknowledgment, then sends a ParamConfigQ query. It keeps the panel and OK
 * disabled until the reply arrives and selects the Dynamic or Fixed radio. OK sends the selected
 * mode as RParamConfigCompatG2 for TC_406 terminals or as RParamConfig for other SC501 terminals,
 * and the dialog closes when the acknowledgment arrives. Terminals that are not SC501 make both
 * the query and the save throw UnsupportedOperationException.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.ParamConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.ParamConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.RParamConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.RParamConfigCompatG2;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupTcp;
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

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class ConfigIpDinamicDialog extends GuiTcDialog
{
    private static final String IP_REGEX = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

    private static boolean __validateInput(JTextField field)
    {
        String text = field.getText();
        Pattern pattern = Pattern.compile(IP_REGEX);
        Matcher m = pattern.matcher(text);

        if (m.matches())
        {
            field.setForeground(Color.BLACK);
            return true;
        }
        else
        {
            field.setForeground(Color.RED);
            return false;
        }
    }

    private class CustomUiTextField extends TextField
    {
        @Override
        protected void onChange()
        {
            super.onChange();
            __onUiChange();
        }
    }

    /**
     * Its enabled state changes together with btnOk: off while waiting for the terminal, on after
     * the "#paramconfig" reply, and off again during a save.
     */
    private final JPanel contentPanel = new GuiPanel();
    private final JRadioButton rbFixed;
    private final JRadioButton rbDynamic;
    private final GuiPanel ipModePanel;
    private final TitledBorder ipModeTitledBoder;
    private final JButton btnOk;
    private final JButton btnCancel;

    private ArgSetupTcp sc504Params;

    public ConfigIpDinamicDialog(AbstractTcConnection connection)
    {
        super(connection);
        // The two %s placeholders receive the connection's host address and the terminal's name,
        // in that order.
        setTitle(J18N.tr("DHCP - %s (%s)", connection.getInetAddress().getHostAddress(), connection.getTerminal().getTcName()));

        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        GridBagLayout gbl_contentPanel = new GridBagLayout();
        // A single column with weight 1 makes the IP mode panel fill the dialog's width.
        gbl_contentPanel.columnWeights = new double[]{1.0};
        gbl_contentPanel.rowWeights = new double[]{0.0, 1.0};
        gbl_contentPanel.rowHeights = new int[]{0, 0};
        contentPanel.setLayout(gbl_contentPanel);

        // The group makes the two radio buttons mutually exclusive, so selecting one clears the
        // other.
        ButtonGroup group = new ButtonGroup();

        // Shared by both radio buttons. It repacks after each change in case the layout's
        // preferred size has changed.
        ActionListener radioActionListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                __onUiChange();
                pack();
            }
        };

        ipModePanel = new GuiPanel();
        ipModeTitledBoder = new TitledBorder(null, J18N.tr("IP mode"), TitledBorder.LEADING, TitledBorder.TOP, null, null);
        ipModePanel.setBorder(ipModeTitledBoder);
        GridBagConstraints gbc_ipModePanel = new GridBagConstraints();
        gbc_ipModePanel.fill = GridBagConstraints.BOTH;
        gbc_ipModePanel.gridx = 0;
        gbc_ipModePanel.gridy = 0;
        contentPanel.add(ipModePanel, gbc_ipModePanel);
        GridBagLayout gbl_ipModePanel = new GridBagLayout();
        gbl_ipModePanel.columnWidths = new int[]{0, 0};
        gbl_ipModePanel.rowHeights = new int[]{0, 0, 0};
        gbl_ipModePanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        gbl_ipModePanel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
        ipModePanel.setLayout(gbl_ipModePanel);

        rbDynamic = new JRadioButton(J18N.tr("Dynamic IP"));
        rbDynamic.addActionListener(radioActionListener);
        GridBagConstraints gbc_rbDynamic = new GridBagConstraints();
        gbc_rbDynamic.anchor = GridBagConstraints.WEST;
        gbc_rbDynamic.insets = new Insets(5, 5, 0, 5);
        gbc_rbDynamic.gridx = 0;
        gbc_rbDynamic.gridy = 0;
        ipModePanel.add(rbDynamic, gbc_rbDynamic);
        group.add(rbDynamic);

        rbFixed = new JRadioButton(J18N.tr("Fixed IP"));
        rbFixed.addActionListener(radioActionListener);
        GridBagConstraints gbc_rbFixed = new GridBagConstraints();
        gbc_rbFixed.insets = new Insets(5, 5, 5, 5);
        gbc_rbFixed.anchor = GridBagConstraints.WEST;
        gbc_rbFixed.gridx = 0;
        gbc_rbFixed.gridy = 1;
        ipModePanel.add(rbFixed, gbc_rbFixed);
        group.add(rbFixed);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        getContentPane().add(buttonPane, BorderLayout.SOUTH);

        btnOk = new JButton(J18N.tr("OK"));
        btnOk.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                __save();
            }
        });
        buttonPane.add(btnOk);

        btnCancel = new JButton(J18N.tr("Cancel"));
        btnCancel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        });
        buttonPane.add(btnCancel);

        setDefaultButton(btnOk);
        setCancelButton(btnCancel);

        // Called only after every component exists, because the handlers and __onUiChange use
        // rbDynamic, btnOk and contentPanel.
        __init();
    }

    private void __init()
    {
        getConnection();
        // Handlers are registered before the query is written, so they are in place when the reply
        // comes back.
        __registerListeners();
        __requestTerminalInfo();
        __onUiChange();

        // Disabled until the "#paramconfig" handler enables them, so OK cannot send a mode before
        // the terminal's current setting has been read.
        contentPanel.setEnabled(false);
        btnOk.setEnabled(false);
        pack();
    }

    private void __registerListeners()
    {
        // Handles the reply to ParamConfigQ. It casts the command to ParamConfig and selects the
        // radio that matches the terminal's DHCP flag.
        registerSc501CommandListener("#paramconfig", new CommandListener()
        {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command)
            {
                contentPanel.setEnabled(true);
                btnOk.setEnabled(true);

                ParamConfig response = (ParamConfig) command;

                if (response.isDhcpEnabled())
                {
                    rbDynamic.setSelected(true);
                    // doClick fires the radio's action listeners, which a plain setSelected call
                    // does not, so radioActionListener runs and repacks the dialog.
                    rbDynamic.doClick();
                }
                else
                {
                    rbFixed.setSelected(true);
                    rbFixed.doClick();
                }

                __onUiChange();
            }
        });
        // Unlike "#paramconfig", this key ends in a NUL character, and it must stay written
        // exactly this way. The acknowledgment is what closes the dialog after a save.
        registerSc501CommandListener("#rparamconfig_ok\0", new CommandListener()
        {
            @Override
            public void onCommandRead(AbstractTcConnection connection, Command command)
            {
                dispose();
            }
        });
    }

    /**
     * Only SC501 terminals are queried, using ParamConfigQ, whose reply is handled by the
     * "#paramconfig" listener.
     */
    public void __requestTerminalInfo()
    {
        AbstractTcConnection connection = getConnection();

        if (connection.getTerminal().isSc501())
        {
            connection.writeCommand(new ParamConfigQ());
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Disables all three controls, Cancel included, so no second save or cancel can start while
     * the write is pending. The dialog is disposed only by the "#rparamconfig_ok\0" handler.
     */
    private void __save()
    {
        contentPanel.setEnabled(false);
        btnOk.setEnabled(false);
        btnCancel.setEnabled(false);
        AbstractTcConnection connection = getConnection();

        if (connection.isSc501())
        {
            // Define adequal parameters
            if (connection.getTerminalType().equals(TerminalType.TC_406))
            {
                RParamConfigCompatG2 params = new RParamConfigCompatG2(rbDynamic.isSelected());
                connection.writeCommand(params);

            }
            else
            {
                RParamConfig params = new RParamConfig(rbDynamic.isSelected());
                connection.writeCommand(params);
            }
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    private void __onUiChange()
    {
        boolean readyToSave = true;

        if (!rbDynamic.isSelected())
        {
        }
    }
}

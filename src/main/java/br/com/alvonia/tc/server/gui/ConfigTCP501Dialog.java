/*
 * Shows a dialog that reads and writes a terminal's gateway address and terminal name over an open
 * terminal connection. __init disables the form and OK, hides the input rows for some terminal
 * types, and registers handlers for the #config02 and #extconfig responses. It then sends query
 * commands chosen by connection class and terminal type, and recomputes the OK state. The response
 * handlers fill the fields and re-enable the form. On an Sc501Connection, OK sends an RUpdConfig
 * with both field texts and closes the dialog; other connection classes raise
 * UnsupportedOperationException when querying and when saving.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.JTextFieldLimit;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.RUpdConfig;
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
import javax.swing.JTextField;

public class ConfigTCP501Dialog extends GuiTcDialog
{
	private static final String IP_REGEX = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\."
			+ "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	private final GuiPanel contentPane;
	private final GuiPanel linePanel;

	private final JLabel lblGateway;
	private final JTextField txtGateway;

	private final JLabel lblNometerminal;
	private final JTextField txtNomeTerminal;

	private final JButton btnOk;
	private final JButton btnCancel;

	/**
	 * Holds the parameters of the most recent #config02 response.
	 */
	private Config02.ConfigParams sc501Params;

	/**
	 * Calls the base onChange first and then re-evaluates the OK state, so an edit in either field
	 * recolors the gateway and updates the button.
	 */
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
	 * Compiles IP_REGEX on every call. The field turns black when its whole text is a dotted
	 * four-octet address and red otherwise, which includes empty text.
	 */
	private static boolean __validateInput(final JTextField field)
	{
		final String text = field.getText();
		Pattern pattern;
		Matcher m;
		pattern = Pattern.compile(IP_REGEX);
		m = pattern.matcher(text);
		if (m.matches())
		{
			field.setForeground(Color.BLACK);
			return true;
		}
		field.setForeground(Color.RED);
		return false;
	}

	public ConfigTCP501Dialog(final AbstractTcConnection connection)
	{
		super(connection);
		// The inner tr translates the label. The outer tr receives that result plus the host
		// address and the terminal name for the two %s slots.
		setTitle(J18N.tr(J18N.tr("Gateway / Terminal") + " - %s (%s)", connection.getInetAddress().getHostAddress(), connection.getTerminal().getTcName()));
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());

		contentPane = new GuiPanel();
		getContentPane().add(contentPane, BorderLayout.CENTER);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[] { 0, 0 };
		gbl_contentPane.rowHeights = new int[] { 0, 0, 0, 0 };
		gbl_contentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_contentPane.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		contentPane.setLayout(gbl_contentPane);

		linePanel = new GuiPanel();
		GridBagConstraints gbc_linePanel = new GridBagConstraints();
		gbc_linePanel.insets = new Insets(5, 5, 0, 5);
		gbc_linePanel.fill = GridBagConstraints.BOTH;
		gbc_linePanel.gridx = 0;
		gbc_linePanel.gridy = 1;
		contentPane.add(linePanel, gbc_linePanel);
		GridBagLayout gbl_linePanel = new GridBagLayout();
		gbl_linePanel.columnWidths = new int[] { 0, 0, 0 };
		gbl_linePanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		gbl_linePanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gbl_linePanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		linePanel.setLayout(gbl_linePanel);

		lblNometerminal = new JLabel(J18N.tr("Name Terminal") + ":");
		GridBagConstraints gbc_lblNometerminal = new GridBagConstraints();
		gbc_lblNometerminal.anchor = GridBagConstraints.WEST;
		gbc_lblNometerminal.gridx = 0;
		gbc_lblNometerminal.gridy = 0;
		linePanel.add(lblNometerminal, gbc_lblNometerminal);

		txtNomeTerminal = new CustomUiTextField();
		GridBagConstraints gbc_txtNomeTerminal = new GridBagConstraints();
		gbc_txtNomeTerminal.insets = new Insets(0, 5, 0, 0);
		gbc_txtNomeTerminal.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtNomeTerminal.gridx = 1;
		gbc_txtNomeTerminal.gridy = 0;
		linePanel.add(txtNomeTerminal, gbc_txtNomeTerminal);
		txtNomeTerminal.setColumns(10);
		txtNomeTerminal.setDocument(new JTextFieldLimit(20));

		lblGateway = new JLabel(J18N.tr("Gateway") + ":");
		GridBagConstraints gbc_lblGateway = new GridBagConstraints();
		gbc_lblGateway.anchor = GridBagConstraints.WEST;
		gbc_lblGateway.insets = new Insets(5, 0, 0, 0);
		gbc_lblGateway.gridx = 0;
		gbc_lblGateway.gridy = 1;
		linePanel.add(lblGateway, gbc_lblGateway);

		txtGateway = new CustomUiTextField();
		GridBagConstraints gbc_txtGateway = new GridBagConstraints();
		gbc_txtGateway.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtGateway.insets = new Insets(5, 5, 0, 0);
		gbc_txtGateway.gridx = 1;
		gbc_txtGateway.gridy = 1;
		linePanel.add(txtGateway, gbc_txtGateway);
		txtGateway.setColumns(10);
		txtGateway.setDocument(new JTextFieldLimit(20));

		JPanel buttonPane = new GuiPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		final ActionListener okActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				__save();
			}
		};

		final ActionListener cancelActionListener = new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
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

	private void __init()
	{
		// The form stays disabled until a response handler re-enables it. The __onUiChange call at
		// the end can still switch OK back on for terminal types with an Sc504 id.
		contentPane.setEnabled(false);
		btnOk.setEnabled(false);

		__initGui();
		__registerListeners();
		// Handlers are registered before the queries are written, so no reply can arrive before
		// its handler exists.
		__requestTerminalInfo();
		__onUiChange();

		// Packing happens after __initGui sets linePanel's visibility, so hidden rows take no
		// space.
		pack();
	}

	private void __initGui()
	{
		final AbstractTcConnection connection = this.getConnection();

		if (connection == null)
			return;

		final TerminalType terminalType = connection.getTerminalType();

		// All three listed types hide the whole name and gateway block, and other types keep it.
		switch (terminalType)
		{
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

	private void __registerListeners()
	{
		if (this.getConnection() == null)
			return;

		registerSc501CommandListener("#config02", new CommandListener()
		{
			@Override
			public void onCommandRead(final AbstractTcConnection connection, final Command command)
			{
				final Config02 response = (Config02) command;
				// Stores the response parameters and enables the form without touching the text
				// fields.
				sc501Params = response.getParams();

				contentPane.setEnabled(true);
				btnOk.setEnabled(true);
			}
		});
		
		registerSc501CommandListener("#extconfig", new CommandListener()
		{
			@Override
			public void onCommandRead(final AbstractTcConnection connection, final Command command)
			{
				final ExtConfig response = (ExtConfig) command;
				// This local variable shadows the sc501Params field, which stays unchanged here.
				// It wraps the response parameters to expose gateway and terminalName.
				final ExtConfig.ConfigParams sc501Params = new ExtConfig.ConfigParams(response.getParams());

				txtGateway.setText(sc501Params.gateway);
				txtNomeTerminal.setText(sc501Params.terminalName);

				// Reruns the check after filling so the gateway is recolored. The setEnabled(true)
				// below then turns OK on, whatever __onUiChange decided.
				__onUiChange();

				contentPane.setEnabled(true);
				btnOk.setEnabled(true);
			}
		});
	}

	private void __requestTerminalInfo()
	{
		final AbstractTcConnection connection = this.getConnection();
		
		if (connection instanceof Sc501Connection)
		{
			connection.writeCommand(new ExtConfigQ());
		}
		else if (connection instanceof Sc504Connection)
		{
			// TC_504 terminals get the enable-key and LEC queries, and other Sc504 types get the
			// audio, brightness, sensor and volume queries. Both groups then get IDvGetTimeExhib.
			if (connection.getTerminalType() != TerminalType.TC_504)
			{
				connection.writeCommand(new IDGetAudioStatus());
				connection.writeCommand(new IDGetBrightness());
				connection.writeCommand(new IDGetSensorStatus());
				connection.writeCommand(new IDGetVolume());
			}
			else
			{
				connection.writeCommand(new IDbGetEnableKey());
				connection.writeCommand(new IDbGetLEC());
			}
			connection.writeCommand(new IDvGetTimeExhib());
		}
		else
		{
			throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
		}
	}
	
	private void __save()
	{
		// Everything is disabled first, so OK cannot be pressed again while the request is
		// written.
		this.contentPane.setEnabled(false);
		this.btnOk.setEnabled(false);
		this.btnCancel.setEnabled(false);

		final AbstractTcConnection connection = this.getConnection();
		
		if (connection instanceof Sc501Connection)
		{
			final RUpdConfig request = new RUpdConfig(
					new RUpdConfig.UpdConfigParams(
							this.txtGateway.getText(),
							this.txtNomeTerminal.getText()
							));
			connection.writeCommand(request);
			
			// Closes right after writing, without waiting for any reply.
			dispose();
		}
		else
		{
			// Cancel is re-enabled before throwing, so the dialog can still be closed. The form
			// and OK stay disabled.
			this.btnCancel.setEnabled(true);
			throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
		}
	}

	private void __onUiChange()
	{
		final AbstractTcConnection connection = this.getConnection();
		// A type with an Sc504 id is ready even with empty fields. A type with only an Sc501 id
		// needs a non-empty gateway, so "abc" enables OK while __validateInput paints it red. A
		// type with neither id is never ready.
		final boolean readyTosave = connection.getTerminal().getType().getSc504Id() != null
																|| (connection.getTerminal().getType().getSc501Id() != null
																		&& !txtGateway.getText().isEmpty());
		// Only the color changes, because the boolean result is not used here.
		__validateInput(txtGateway);

		this.btnOk.setEnabled(readyTosave);
	}
}

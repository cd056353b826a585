/*
 * Swing dialog that reads a terminal's TCP/IP setup over its connection, lets the user choose
 * dynamic or fixed addressing and edit the fixed settings, then writes them back. On construction
 * it registers reply listeners and sends a query chosen by protocol family (SC-501 text commands
 * or SC-504 numbered commands). The matching reply fills the form and keeps the terminal's
 * parameters in sc501Params or sc504Params. Every edit and mode change runs onUiChange, which
 * enables Save only when the form passes its checks. Save locks the controls and sends a set
 * command built from the form plus the stored parameters; a success reply restarts the terminal
 * and closes the dialog, while a failure reply unlocks the controls.
 */
package br.com.alvonia.tc.server.gui;

import static br.org.mivenia.j18n.J18N.tr;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfig.ConfigParams;
import br.com.alvonia.tc.server.protocol.sc501.commands.ExtConfigQ;
import br.com.alvonia.tc.server.protocol.sc501.commands.RExtConf;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupTCP;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupTcp;
import br.com.alvonia.tc.server.util.Util;
import br.org.mivenia.event.comm.Command;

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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for changing TCP/IP setup parameters
 */
public class ConfigTcpIpDialog extends GuiTcDialog {
	private static final long serialVersionUID = 1L;

	private static boolean validateInput(JTextField field) {
		String text = field.getText();

		Pattern pattern = Pattern.compile(IP_REGEX);
		Matcher m = pattern.matcher(text);
		if (m.matches())
			field.setForeground(Color.BLACK);
		else
			field.setForeground(Color.RED);

		return m.matches();
	}

	/**
	 * Four dot-separated octets, each 0-255: [01]?\d\d? covers 0-199 (leading zeros such as "007"
	 * included), 2[0-4]\d covers 200-249 and 25[0-5] covers 250-255. It is anchored at both ends,
	 * so no extra characters are accepted.
	 */
	private static final String IP_REGEX = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";

	/**
	 * Text field that re-runs the dialog's checks after each change, so Save and the red
	 * highlighting follow the typing; it is an inner class because onUiChange belongs to the
	 * dialog instance.
	 */
	private class CustomUiTextField extends TextField {
		private static final long serialVersionUID = 1L;

		@Override
		protected void onChange() {
			super.onChange();
			onUiChange();
		}
	}

	private final JPanel contentPanel = new GuiPanel();

	private final JRadioButton rbFixed;
	private final JRadioButton rbDynamic;

	private final JLabel lblIp;
	private final JTextField txtIp;

	private final JLabel lblNetmask;
	private final JTextField txtNetMask;

	private final JLabel lblGateway;
	private final JTextField txtGateway;

	private final JLabel lblTerminalName;
	private final JTextField txtTerminalName;

	private final JLabel lblDns;
	private final JTextField txtDns;

	private final JLabel lblMac;
	private final JTextField txtMac;

	private final GuiPanel ipModePanel;
	private final TitledBorder ipModeTitledBoder;
	private final GuiPanel settingsPanel;
	private final TitledBorder settingsTitledBorder;

	private final JButton btnOk;
	private final JButton btnCancel;

	/**
	 * SC-501 parameters from the last #extconfig reply; save passes them to new ConfigParams and
	 * then overwrites only the fields the form edits.
	 */
	private ConfigParams sc501Params;
	/**
	 * SC-504 setup from the last reply to code 26; save sends its server IP, server search flag,
	 * port and FTP values back unchanged alongside the form's fields.
	 */
	private ArgSetupTcp sc504Params;

	/**
	 * Create the dialog.
	 * 
	 * @param connection
	 *            Connection to read/set properties
	 */
	public ConfigTcpIpDialog(AbstractTcConnection connection) {
		super(connection);
		setTitle(tr("TCP/IP configuration - %s (%s)", connection.getInetAddress().getHostAddress(),
				connection.getTerminal().getTcName()));
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gblContentPanel = new GridBagLayout();
		// One stretching column; row 1 (the settings panel) takes all extra height and row 0 (the
		// IP mode panel) takes none.
		gblContentPanel.columnWeights = new double[] { 1.0 };
		gblContentPanel.rowWeights = new double[] { 0.0, 1.0 };
		gblContentPanel.rowHeights = new int[] { 0, 0 };
		contentPanel.setLayout(gblContentPanel);

		ButtonGroup group = new ButtonGroup();
		// Shared by both radio buttons: the settings panel is enabled only in fixed mode, the
		// checks are re-run for the new mode and the dialog is repacked to fit.
		ActionListener radioActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				settingsPanel.setEnabled(rbFixed.isSelected());
				onUiChange();
				pack();
			}
		};

		ipModePanel = new GuiPanel();
		ipModeTitledBoder = new TitledBorder(null, tr("IP mode"), TitledBorder.LEADING, TitledBorder.TOP, null, null);
		ipModePanel.setBorder(ipModeTitledBoder);
		GridBagConstraints gbcIpModePanel = new GridBagConstraints();
		gbcIpModePanel.fill = GridBagConstraints.BOTH;
		gbcIpModePanel.gridx = 0;
		gbcIpModePanel.gridy = 0;
		contentPanel.add(ipModePanel, gbcIpModePanel);
		GridBagLayout gblIpModePanel = new GridBagLayout();
		gblIpModePanel.columnWidths = new int[] { 0, 0 };
		gblIpModePanel.rowHeights = new int[] { 0, 0, 0 };
		gblIpModePanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gblIpModePanel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		ipModePanel.setLayout(gblIpModePanel);

		rbDynamic = new JRadioButton(tr("Dynamic IP"));
		rbDynamic.addActionListener(radioActionListener);
		GridBagConstraints gbcRbDynamic = new GridBagConstraints();
		gbcRbDynamic.anchor = GridBagConstraints.WEST;
		gbcRbDynamic.insets = new Insets(5, 5, 0, 5);
		gbcRbDynamic.gridx = 0;
		gbcRbDynamic.gridy = 0;
		ipModePanel.add(rbDynamic, gbcRbDynamic);
		group.add(rbDynamic);

		rbFixed = new JRadioButton(tr("Fixed IP"));
		rbFixed.addActionListener(radioActionListener);
		GridBagConstraints gbcRbFixed = new GridBagConstraints();
		gbcRbFixed.insets = new Insets(5, 5, 5, 5);
		gbcRbFixed.anchor = GridBagConstraints.WEST;
		gbcRbFixed.gridx = 0;
		gbcRbFixed.gridy = 1;
		ipModePanel.add(rbFixed, gbcRbFixed);
		group.add(rbFixed);

		settingsPanel = new GuiPanel();
		settingsTitledBorder = new TitledBorder(null, tr("Terminal settings"), TitledBorder.LEADING, TitledBorder.TOP,
				null, null);
		settingsPanel.setBorder(settingsTitledBorder);
		GridBagConstraints gbcFixedIpPanel = new GridBagConstraints();
		gbcFixedIpPanel.insets = new Insets(5, 0, 0, 0);
		gbcFixedIpPanel.fill = GridBagConstraints.BOTH;
		gbcFixedIpPanel.gridx = 0;
		gbcFixedIpPanel.gridy = 1;
		contentPanel.add(settingsPanel, gbcFixedIpPanel);
		GridBagLayout gblFixedIpPanel = new GridBagLayout();
		gblFixedIpPanel.columnWidths = new int[] { 0, 0, 0 };
		gblFixedIpPanel.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gblFixedIpPanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gblFixedIpPanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		settingsPanel.setLayout(gblFixedIpPanel);

		lblIp = new JLabel(tr("IP") + ":");
		GridBagConstraints gbcLblIp = new GridBagConstraints();
		gbcLblIp.anchor = GridBagConstraints.WEST;
		gbcLblIp.insets = new Insets(5, 5, 0, 0);
		gbcLblIp.gridx = 0;
		gbcLblIp.gridy = 0;
		settingsPanel.add(lblIp, gbcLblIp);

		txtIp = new CustomUiTextField();
		GridBagConstraints gbcTxtIp = new GridBagConstraints();
		gbcTxtIp.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtIp.insets = new Insets(5, 5, 0, 5);
		gbcTxtIp.gridx = 1;
		gbcTxtIp.gridy = 0;
		settingsPanel.add(txtIp, gbcTxtIp);
		txtIp.setHorizontalAlignment(SwingConstants.LEFT);
		txtIp.setColumns(15);

		lblNetmask = new JLabel(tr("Netmask") + ":");
		GridBagConstraints gbcLblNetmask = new GridBagConstraints();
		gbcLblNetmask.anchor = GridBagConstraints.WEST;
		gbcLblNetmask.insets = new Insets(5, 5, 0, 0);
		gbcLblNetmask.gridx = 0;
		gbcLblNetmask.gridy = 1;
		settingsPanel.add(lblNetmask, gbcLblNetmask);
		txtNetMask = new CustomUiTextField();
		GridBagConstraints gbcTxtNetMask = new GridBagConstraints();
		gbcTxtNetMask.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtNetMask.insets = new Insets(5, 5, 0, 5);
		gbcTxtNetMask.gridx = 1;
		gbcTxtNetMask.gridy = 1;
		settingsPanel.add(txtNetMask, gbcTxtNetMask);
		txtNetMask.setColumns(15);

		lblGateway = new JLabel(tr("Gateway") + ":");
		GridBagConstraints gbcLblGateway = new GridBagConstraints();
		gbcLblGateway.anchor = GridBagConstraints.WEST;
		gbcLblGateway.insets = new Insets(5, 5, 0, 0);
		gbcLblGateway.gridx = 0;
		gbcLblGateway.gridy = 2;
		settingsPanel.add(lblGateway, gbcLblGateway);

		txtGateway = new CustomUiTextField();
		GridBagConstraints gbcTxtGateway = new GridBagConstraints();
		gbcTxtGateway.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtGateway.insets = new Insets(5, 5, 0, 5);
		gbcTxtGateway.gridx = 1;
		gbcTxtGateway.gridy = 2;
		settingsPanel.add(txtGateway, gbcTxtGateway);
		txtGateway.setColumns(15);

		lblTerminalName = new JLabel(tr("Terminal name") + ":");
		GridBagConstraints gbcLblTerminalName = new GridBagConstraints();
		gbcLblTerminalName.anchor = GridBagConstraints.WEST;
		gbcLblTerminalName.insets = new Insets(5, 5, 0, 0);
		gbcLblTerminalName.gridx = 0;
		gbcLblTerminalName.gridy = 3;
		settingsPanel.add(lblTerminalName, gbcLblTerminalName);

		txtTerminalName = new CustomUiTextField();
		GridBagConstraints gbcTxtTerminalName = new GridBagConstraints();
		gbcTxtTerminalName.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtTerminalName.insets = new Insets(5, 5, 0, 5);
		gbcTxtTerminalName.gridx = 1;
		gbcTxtTerminalName.gridy = 3;
		settingsPanel.add(txtTerminalName, gbcTxtTerminalName);
		txtTerminalName.setColumns(15);

		lblDns = new JLabel(tr("DNS") + ":");
		GridBagConstraints gbcLblDns = new GridBagConstraints();
		gbcLblDns.anchor = GridBagConstraints.WEST;
		gbcLblDns.insets = new Insets(5, 5, 0, 0);
		gbcLblDns.gridx = 0;
		gbcLblDns.gridy = 4;
		settingsPanel.add(lblDns, gbcLblDns);

		txtDns = new CustomUiTextField();
		GridBagConstraints gbcTxtDNS = new GridBagConstraints();
		gbcTxtDNS.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtDNS.insets = new Insets(5, 5, 0, 5);
		gbcTxtDNS.gridx = 1;
		gbcTxtDNS.gridy = 4;
		settingsPanel.add(txtDns, gbcTxtDNS);
		txtDns.setColumns(15);

		lblMac = new JLabel(tr("MAC") + ":");
		GridBagConstraints gbcLblMac = new GridBagConstraints();
		gbcLblMac.anchor = GridBagConstraints.WEST;
		gbcLblMac.insets = new Insets(5, 5, 5, 0);
		gbcLblMac.gridx = 0;
		gbcLblMac.gridy = 5;
		settingsPanel.add(lblMac, gbcLblMac);

		txtMac = new CustomUiTextField();
		txtMac.setColumns(15);
		// The MAC is for display only, yet onUiChange still requires it to be non-empty while it
		// is visible.
		txtMac.setEditable(false);
		GridBagConstraints gbcTxtMac = new GridBagConstraints();
		gbcTxtMac.insets = new Insets(5, 5, 5, 5);
		gbcTxtMac.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtMac.gridx = 1;
		gbcTxtMac.gridy = 5;
		settingsPanel.add(txtMac, gbcTxtMac);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnOk = new JButton(tr("Save"));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		buttonPane.add(btnOk);

		btnCancel = new JButton(tr("Cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(btnCancel);

		setDefaultButton(btnOk);
		setCancelButton(btnCancel);

		// Runs last because it reads, hides and validates the components built above.
		init();
	}

	/** Auxiliary method used by the constructor to initialize the dialog. */
	private void init() {
		// Show the terminal's MAC address only when it is known
		AbstractTcConnection connection = this.getConnection();
		if (connection.getTerminal().getMacAddress() != null) {
			txtMac.setText(connection.getTerminal().getMacAddress());
		} else {
			// Hiding the MAC also drops the MAC check in onUiChange, which tests isVisible.
			lblMac.setVisible(false);
			txtMac.setVisible(false);
		}

		// Show DNS only for SC-504 terminals
		lblDns.setVisible(connection.isSc504());
		// onUiChange checks this same visibility before validating DNS, so SC-501 terminals never
		// need a DNS value.
		txtDns.setVisible(connection.isSc504());

		// Register command listeners
		registerListeners();

		// Send a query command to read the current terminal's configuration
		requestTerminalInfo();

		// Validate the initial field contents
		onUiChange();

		// Disable while waiting for current settings
		contentPanel.setEnabled(false);
		// Switched off after onUiChange, which may have enabled it, so the first validation cannot
		// leave Save on before the terminal has answered and stored the parameters save reads.
		btnOk.setEnabled(false);

		pack();
	}

	/** Auxiliary method used by the constructor to register command listeners */
	private void registerListeners() {
		// init calls this before writing the query, so the reply finds its listener already
		// waiting.
		registerSc501CommandListener("#extconfig", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);
				ExtConfig response = (ExtConfig) command;
				sc501Params = new ExtConfig.ConfigParams(response.getParams());
				// doClick fires radioActionListener even when the button is already selected,
				// which sets the settings panel's state, runs the checks and repacks.
				if (sc501Params.dynamicIp) {
					rbDynamic.setSelected(true);
					rbDynamic.doClick();
				} else {
					rbFixed.setSelected(true);
					rbFixed.doClick();
				}

				// Update the UI
				txtIp.setText(sc501Params.terminalIp);
				txtNetMask.setText(sc501Params.netmask);
				txtGateway.setText(sc501Params.gateway);
				txtTerminalName.setText(sc501Params.terminalName);
				// Needed again because the checks triggered by the radio click ran before the
				// fields held the terminal's values.
				onUiChange();
			}
		});

		registerSc501CommandListener("#rextconf_ok\0", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				// Restart the terminal
				connection.sendRestartTerminal();
				// The dialog is disposed before the message, which is therefore shown with a null
				// parent rather than this dialog.
				dispose(true);
				GuiUtils.showWarningMessage(null, tr("Settings saved! The terminal will restart"));
			}
		});

		registerSc501CommandListener("#rextconf_error\0", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				// Logged, and the dialog stays open with its controls enabled again.
				Log.error(tr("Terminal parameterization error"));
				contentPanel.setEnabled(true);
				// Applied after contentPanel so that the settings panel ends up enabled only in
				// fixed mode.
				settingsPanel.setEnabled(rbFixed.isSelected());
				btnCancel.setEnabled(true);
				// Lets the current form decide btnOk instead of enabling it outright.
				onUiChange();
			}
		});

		// Response to the TCP setup query
		registerSc504CommandListener((short) 26, new CommandListener() {

			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);
				RIDvGetSetupTCP response = (RIDvGetSetupTCP) command;
				sc504Params = response.getArgSetupTcp();

				// UI
				txtGateway.setText(Util.getIpV4String(sc504Params.getGateway()));
				txtIp.setText(Util.getIpV4String(sc504Params.getTerminalIp()));
				txtDns.setText(Util.getIpV4String(sc504Params.getNameServer()));
				txtNetMask.setText(Util.getIpV4String(sc504Params.getNetmask()));
				txtTerminalName.setText(sc504Params.getTerminalName());
				// Here the fields are filled before the radio click, so its checks already see the
				// terminal's values; the final onUiChange repeats them.
				if (sc504Params.isDhcpEnabled()) {
					rbDynamic.setSelected(true);
					rbDynamic.doClick();
				} else {
					rbFixed.setSelected(true);
					rbFixed.doClick();
				}

				onUiChange();
			}
		});

		// Response to the TCP setup change
		registerSc504CommandListener((short) 24, new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				RIDvSetSetupTCP ridv = (RIDvSetSetupTCP) command;
				if (ridv.isSuccess()) {
					// Restart the terminal
					connection.sendRestartTerminal();
					dispose(true);
					GuiUtils.showWarningMessage(null, tr("Settings saved! The terminal will restart"));
				} else {
					// Shown over this dialog, which stays open; the controls are restored as in
					// the #rextconf_error case.
					GuiUtils.showErrorMessage(ConfigTcpIpDialog.this, tr("Error saving settings"));
					contentPanel.setEnabled(true);
					settingsPanel.setEnabled(rbFixed.isSelected());
					btnCancel.setEnabled(true);
					onUiChange();
				}
			}

		});
	}

	/**
	 * Asks the terminal for its current configuration. This is done automatically when opening the dialog, for a new
	 * query, use this method.
	 */
	public void requestTerminalInfo() {
		AbstractTcConnection connection = this.getConnection();
		// SC-501 is tested on the terminal and SC-504 on the connection; a terminal of neither
		// family throws UnsupportedOperationException, which, when called from init, aborts the
		// construction of the dialog.
		if (connection.getTerminal().isSc501()) {
			connection.writeCommand(new ExtConfigQ());
		} else if (connection.isSc504()) {
			connection.writeCommand(new IDvGetSetupTCP());
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/** Auxiliary method used to save the new terminal configuration. */
	private void save() {
		// Input stays locked while the request is pending; the failure paths of the reply
		// listeners unlock it, and the success paths close the dialog.
		contentPanel.setEnabled(false);
		btnOk.setEnabled(false);
		btnCancel.setEnabled(false);

		AbstractTcConnection connection = this.getConnection();

		if (connection.isSc501()) {
			// Starts from the parameters read from the terminal and replaces only what the form
			// edits.
			ConfigParams params = new ConfigParams(sc501Params);
			params.dynamicIp = rbDynamic.isSelected();
			params.terminalIp = txtIp.getText();
			params.netmask = txtNetMask.getText();
			params.gateway = txtGateway.getText();
			params.terminalName = txtTerminalName.getText();

			RExtConf request = new RExtConf(params);
			// The #rextconf_ok listener restarts the terminal and closes the dialog once the
			// terminal accepts the request.
			connection.writeCommand(request);
			// Logging only; the request has already been written.
			if (connection.getTerminalType().equals(TerminalType.TC_406)) {
				Log.debug("Sending TCP/IP config to a G2 terminal");
			} else if (connection.getTerminalType().equals(TerminalType.TC_506_S)) {
				Log.debug("Sending TCP/IP config to a TC-506S terminal");
			}

		} else if (connection.isSc504()) {
			// The stored server IP goes back to text for the request, and the other non-form
			// values come from the stored setup as read.
			IDvSetSetupTCP request = new IDvSetSetupTCP(txtIp.getText(), Util.getIpV4String(sc504Params.getServerIp()),
					txtNetMask.getText(), txtGateway.getText(), txtDns.getText(), rbDynamic.isSelected(),
					sc504Params.isServerSearchEnabled(), sc504Params.getServerPort(), txtTerminalName.getText(),
					sc504Params.getFtpServer(), sc504Params.getFtpUser(), sc504Params.getFtpPassword());

			connection.writeCommand(request);
		}

		else {
			throw new UnsupportedOperationException();
		}
	}

	/** Auxiliary callback method to validate the entered values and highlight invalid fields. */
	private void onUiChange() {
		boolean readyToSave = true;
		// Dynamic mode skips every check, so each field keeps whatever colour it already had.
		if (rbDynamic.isSelected()) {
			readyToSave = true;
		} else {
			// Fixed mode, or no mode chosen yet: a visible MAC must be non-empty and a terminal
			// name is required.
			readyToSave = readyToSave && (!txtMac.isVisible() || !txtMac.getText().isEmpty());
			readyToSave = readyToSave && !txtTerminalName.getText().isEmpty();
			readyToSave = readyToSave && validateInput(txtIp);
			readyToSave = readyToSave && validateInput(txtNetMask);
			readyToSave = readyToSave && validateInput(txtGateway);
			// DNS is visible only for SC-504 connections, so only they are checked here.
			if (txtDns.isVisible()) {
				readyToSave = readyToSave && validateInput(txtDns);
			}
		}
		btnOk.setEnabled(readyToSave);
	}
}

/*
 * Reads a terminal's WiFi settings over its connection, lets the user edit SSID, mode, channel,
 * security and password, and writes them back. Construction builds the form, then init disables
 * the panel and OK button, registers response listeners for the connection's protocol family and
 * sends a query. The matching response listener fills the fields and re-enables editing. Every
 * edit runs onUiChange, which enables OK only for a non-empty SSID plus, unless security is NONE,
 * a non-empty password. OK runs save, which locks the form and sends a set command; the result
 * listener shows a message and disposes the dialog.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.PasswordField;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.WiFiSecurity;
import br.com.alvonia.tc.server.protocol.WifiMode;
import br.com.alvonia.tc.server.protocol.sc501.Sc501Connection;
import br.com.alvonia.tc.server.protocol.sc501.commands.RWlanConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.WlanConfig;
import br.com.alvonia.tc.server.protocol.sc501.commands.WlanConfigQ;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvGetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvSetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvGetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupWiFi;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDvSetSetupWiFiTc504;
import br.com.alvonia.tc.server.protocol.sc504.params.ArgSetupWiFi;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ConfigWiFiDialog extends GuiTcDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Text field that, after its base change handling, re-runs onUiChange so OK enablement follows
	 * SSID edits.
	 */
	public class CustomUiTextField extends TextField {
		private static final long serialVersionUID = -9170057195415691870L;

		@Override
		protected void onChange() {
			super.onChange();
			onUiChange();
		}
	}

	/**
	 * Password field that re-runs onUiChange after each change, so the password-required rule in
	 * onUiChange sees the current text.
	 */
	public class CustomUiPasswordField extends PasswordField {
		private static final long serialVersionUID = 229648600420367155L;

		@Override
		protected void onChange() {
			super.onChange();
			onUiChange();
		}
	}

	private JPanel contentPanel = new GuiPanel();
	private JLabel lblSsid;
	private JTextField txtSsid;
	private JLabel lblMode;
	private JComboBox<WifiMode> cmbMode;
	private JLabel lblChannel;
	private JSpinner spinnerChannel;
	private JLabel lblSecurity;
	private JComboBox<WiFiSecurity> cmbSecurity;
	private JLabel lblPassword;
	private JPasswordField txtPassword;
	private JCheckBox chkShowPassword;
	private JButton btnOk;
	private JButton btnCancel;
	/**
	 * Last WiFi configuration received from an SC504-family terminal, set by the get-response
	 * listener; save builds its request from the form fields, not from this object.
	 */
	private ArgSetupWiFi sc504Config;
	/**
	 * Last configuration received from an SC501 terminal, set by the #wlanconfig listener.
	 */
	private WlanConfig.ConfigParams sc501Config;
	private JLabel lblNewLabel;

	/**
	 * Builds the form with no connection, so getConnection returns null: no title is set,
	 * registerListeners and requestTerminalInfo return early, and the panel and OK stay disabled.
	 */
	private ConfigWiFiDialog() {
		super((AbstractTcConnection) null, true);
		initGui();
	}

	public ConfigWiFiDialog(AbstractTcConnection connection) {
		super(connection);
		initGui();
	}

	/**
	 * Lays out a two-column grid (labels left, editors right) in rows 0 to 6, adds the Cancel/OK
	 * bar at the bottom, then hands off to init for listener setup and the first query.
	 */
	private void initGui() {
		AbstractTcConnection connection = getConnection();
		if (connection != null) {
			setTitle(J18N.tr("WiFi Configuration - %s (%s)", connection.getInetAddress().getHostAddress(),
					connection.getTerminal().getTcName()));
		}

		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		GridBagLayout gblContentPanel = new GridBagLayout();
		// Only the editor column takes a weight, so extra width goes to the fields and the labels
		// keep their natural width.
		gblContentPanel.columnWeights = new double[] { 0.0, 1.0 };
		contentPanel.setLayout(gblContentPanel);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Warning banner in row 0 spanning both columns, coloured from the look-and-feel's warning
		// dialog title colours.
		lblNewLabel = new JLabel(J18N.tr("Please, verify if your device suports wifi."));
		lblNewLabel.setForeground(
				UIManager.getColor("OptionPane.warningDialog.titlePane.foreground"));
		lblNewLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
		lblNewLabel.setOpaque(true);
		lblNewLabel.setBackground(UIManager.getColor("OptionPane.warningDialog.titlePane.background"));
		GridBagConstraints gbcLblNewLabel = new GridBagConstraints();
		gbcLblNewLabel.gridwidth = 2;
		gbcLblNewLabel.gridx = 0;
		gbcLblNewLabel.gridy = 0;
		contentPanel.add(lblNewLabel, gbcLblNewLabel);

		lblSsid = new JLabel(J18N.tr("SSID") + ":");
		GridBagConstraints gbcLblSsid = new GridBagConstraints();
		gbcLblSsid.insets = new Insets(5, 0, 0, 0);
		gbcLblSsid.anchor = GridBagConstraints.WEST;
		gbcLblSsid.gridx = 0;
		gbcLblSsid.gridy = 1;
		contentPanel.add(lblSsid, gbcLblSsid);

		txtSsid = new CustomUiTextField();
		txtSsid.setColumns(12);

		GridBagConstraints gbcTxtSsid = new GridBagConstraints();
		gbcTxtSsid.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtSsid.gridx = 1;
		gbcTxtSsid.gridy = 1;
		gbcTxtSsid.insets = new Insets(5, 5, 0, 0);
		contentPanel.add(txtSsid, gbcTxtSsid);

		lblMode = new JLabel(J18N.tr("Mode") + ":");
		GridBagConstraints gbcLblMode = new GridBagConstraints();
		gbcLblMode.insets = new Insets(5, 0, 0, 0);
		gbcLblMode.anchor = GridBagConstraints.WEST;
		gbcLblMode.gridx = 0;
		gbcLblMode.gridy = 2;
		contentPanel.add(lblMode, gbcLblMode);

		cmbMode = new JComboBox<WifiMode>();
		cmbMode.addItem(WifiMode.INFRASTRUCTURE);
		cmbMode.addItem(WifiMode.AD_HOC);
		// The listener is added after both items; the first addItem selects INFRASTRUCTURE and
		// fires an item event, which would otherwise call onUiChange before cmbSecurity and
		// txtPassword exist.
		cmbMode.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				onUiChange();
			}
		});

		GridBagConstraints gbcCmbMode = new GridBagConstraints();
		gbcCmbMode.insets = new Insets(5, 5, 0, 0);
		gbcCmbMode.fill = GridBagConstraints.HORIZONTAL;
		gbcCmbMode.gridx = 1;
		gbcCmbMode.gridy = 2;
		contentPanel.add(cmbMode, gbcCmbMode);

		GridBagConstraints gbcLblChannel = new GridBagConstraints();
		gbcLblChannel.insets = new Insets(5, 0, 0, 0);
		gbcLblChannel.anchor = GridBagConstraints.WEST;
		gbcLblChannel.gridx = 0;
		gbcLblChannel.gridy = 3;
		lblChannel = new JLabel(J18N.tr("Channel") + ":");
		contentPanel.add(lblChannel, gbcLblChannel);

		GridBagConstraints gbcSpinnerChannel = new GridBagConstraints();
		gbcSpinnerChannel.insets = new Insets(5, 5, 0, 0);
		gbcSpinnerChannel.fill = GridBagConstraints.HORIZONTAL;
		gbcSpinnerChannel.gridx = 1;
		gbcSpinnerChannel.gridy = 3;
		// Starts at channel 6 and allows 1 to 13 in steps of 1; a received configuration replaces
		// the value.
		spinnerChannel = new JSpinner(
				new SpinnerNumberModel(6, 1, 13, 1));
		contentPanel.add(spinnerChannel, gbcSpinnerChannel);

		GridBagConstraints gbcLblSecurity = new GridBagConstraints();
		gbcLblSecurity.insets = new Insets(5, 0, 0, 0);
		gbcLblSecurity.anchor = GridBagConstraints.WEST;
		gbcLblSecurity.gridx = 0;
		gbcLblSecurity.gridy = 4;
		lblSecurity = new JLabel(J18N.tr("Security") + ":");
		contentPanel.add(lblSecurity, gbcLblSecurity);

		GridBagConstraints gbcCmbSecurity = new GridBagConstraints();
		gbcCmbSecurity.insets = new Insets(5, 5, 0, 0);
		gbcCmbSecurity.fill = GridBagConstraints.HORIZONTAL;
		gbcCmbSecurity.gridx = 1;
		gbcCmbSecurity.gridy = 4;
		cmbSecurity = new JComboBox<WiFiSecurity>();
		cmbSecurity.addItem(WiFiSecurity.NONE);
		cmbSecurity.addItem(WiFiSecurity.WEP);
		cmbSecurity.addItem(WiFiSecurity.WPA);
		cmbSecurity.addItem(WiFiSecurity.WPA2);
		// Security changes must re-run onUiChange because they toggle the password field and
		// decide whether a password is required.
		cmbSecurity.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				onUiChange();
			}
		});
		contentPanel.add(cmbSecurity, gbcCmbSecurity);

		GridBagConstraints gbcLblPassword = new GridBagConstraints();
		gbcLblPassword.insets = new Insets(5, 0, 0, 0);
		gbcLblPassword.anchor = GridBagConstraints.WEST;
		gbcLblPassword.gridx = 0;
		gbcLblPassword.gridy = 5;
		lblPassword = new JLabel(J18N.tr("Password") + ":");
		contentPanel.add(lblPassword, gbcLblPassword);

		GridBagConstraints gbcTxtPassword = new GridBagConstraints();
		gbcTxtPassword.insets = new Insets(5, 5, 0, 0);
		gbcTxtPassword.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtPassword.gridx = 1;
		gbcTxtPassword.gridy = 5;
		txtPassword = new CustomUiPasswordField();
		txtPassword.setEchoChar('*');
		txtPassword.setColumns(10);
		contentPanel.add(txtPassword, gbcTxtPassword);

		GridBagConstraints gbcChkPassword = new GridBagConstraints();
		gbcChkPassword.insets = new Insets(5, 5, 0, 0);
		gbcChkPassword.fill = GridBagConstraints.HORIZONTAL;
		chkShowPassword = new JCheckBox(J18N.tr("Show Password"));
		gbcChkPassword.gridx = 1;
		gbcChkPassword.gridy = 6;
		chkShowPassword.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// An echo char of 0 makes JPasswordField show the text as typed; any other state
				// restores the masking asterisk.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					txtPassword.setEchoChar('*');
				} else {
					txtPassword.setEchoChar((char) 0);
				}
			}
		});
		contentPanel.add(chkShowPassword, gbcChkPassword);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnOk = new JButton(J18N.tr("OK"));
		btnOk.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		btnCancel = new JButton(J18N.tr("Cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		buttonPane.add(btnCancel);
		buttonPane.add(btnOk);

		// Registers OK and Cancel with the dialog base class as its default and cancel buttons.
		setDefaultButton(btnOk);
		setCancelButton(btnCancel);

		init();
	}

	private void init() {
		// Panel and OK stay disabled until a configuration response arrives and its listener
		// re-enables them.
		contentPanel.setEnabled(false);
		btnOk.setEnabled(false);

		registerListeners();
		// The listeners must be registered before the query is written, or a fast response would
		// arrive with no handler.
		requestTerminalInfo();
		// Runs once with an empty SSID, so OK stays disabled, and sets password field enablement
		// from the initially selected security.
		onUiChange();
		pack();
	}

	/**
	 * Registers the SC501 text-command listeners for every connection, then the SC504 listeners
	 * whose numeric codes depend on whether the terminal is a TC_504.
	 */
	private void registerListeners() {
		AbstractTcConnection connection = getConnection();
		if (connection == null) {
			return;
		}

		// Handles the SC501 configuration reply: stores the parameters, copies each into its
		// widget and re-validates.
		registerSc501CommandListener("#wlanconfig", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				// The checkbox is enabled here, but the final onUiChange disables it again when
				// the received security is NONE.
				chkShowPassword.setEnabled(true);
				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);

				WlanConfig response = (WlanConfig) command;
				sc501Config = response.getParams();

				txtSsid.setText(sc501Config.ssid);
				spinnerChannel.setValue(sc501Config.channel);
				// setSelectedItem fires the combo listeners, so onUiChange may already run here;
				// the explicit call at the end covers the case where no selection changed.
				cmbSecurity.setSelectedItem(sc501Config.wifiSecurity);
				cmbMode.setSelectedItem(sc501Config.wifiMode);
				txtPassword.setText(sc501Config.wepKey);

				onUiChange();
			}
		});

		// Handles the SC501 save acknowledgment: shows a confirmation, asks the terminal to
		// restart and closes the dialog.
		registerSc501CommandListener("#rwlanconfig_ok\0", new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				GuiUtils.showInfoMessage(ConfigWiFiDialog.this, J18N.tr("Settings saved"));
				connection.sendRestartTerminal();
				dispose(true);
			}
		});

		// TC_504 terminals swap the meaning of codes 152 and 154 relative to other SC504-family
		// terminals, so the listener set is chosen by terminal type.
		if (connection.getTerminalType() == TerminalType.TC_504) {
			registerListenerTc504();
		}else {
			registerListenerSc504();
		}
	}

	/**
	 * For non-TC_504 terminals, code 154 carries the get response and code 152 the set result.
	 */
	private void registerListenerSc504() {
		registerSc504CommandListener((short) 154, new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {

				RIDvGetSetupWiFi config = (RIDvGetSetupWiFi) command;
				sc504Config = config.getArgSetupWiFi();

				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);

				txtSsid.setText(sc504Config.getSsid());
				cmbMode.setSelectedItem(sc504Config.getMode());
				spinnerChannel.setValue(sc504Config.getChannel());
				cmbSecurity.setSelectedItem(sc504Config.getSecurity());
				txtPassword.setText(sc504Config.getKey());

				// Re-validates after all fields are filled, applying the password rule to the
				// received security and key.
				onUiChange();
			}
		});

		registerSc504CommandListener((short) 152, new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				RIDvSetSetupWiFi ridv = (RIDvSetSetupWiFi) command;
				// On failure only a warning is shown and the dialog stays open.
				if (ridv.isSuccess()) {
					GuiUtils.showInfoMessage(ConfigWiFiDialog.this, J18N.tr("Settings saved"));
					dispose(true);
				} else {
					GuiUtils.showWarningMessage(ConfigWiFiDialog.this, J18N.tr("Error while saving settings"));
				}
			}
		});
	}

	/**
	 * For TC_504 terminals, code 152 carries the get response and code 154 the set result, the
	 * reverse of registerListenerSc504.
	 */
	private void registerListenerTc504() {
		registerSc504CommandListener((short) 152, new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {

				RIDvGetSetupWiFiTc504 config = (RIDvGetSetupWiFiTc504) command;
				sc504Config = config.getArgSetupWiFi();

				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);

				txtSsid.setText(sc504Config.getSsid());
				cmbMode.setSelectedItem(sc504Config.getMode());
				spinnerChannel.setValue(sc504Config.getChannel());
				cmbSecurity.setSelectedItem(sc504Config.getSecurity());
				txtPassword.setText(sc504Config.getKey());

				onUiChange();
			}
		});

		registerSc504CommandListener((short) 154, new CommandListener() {
			@Override
			public void onCommandRead(AbstractTcConnection connection, Command command) {
				RIDvSetSetupWiFiTc504 ridv = (RIDvSetSetupWiFiTc504) command;
				if (ridv.isSuccess()) {
					GuiUtils.showInfoMessage(ConfigWiFiDialog.this, J18N.tr("Settings saved"));
					dispose(true);
				} else {
					GuiUtils.showWarningMessage(ConfigWiFiDialog.this, J18N.tr("Error while saving settings"));
				}
			}
		});
	}

	/**
	 * Sends the configuration query matching the connection class and terminal type; the reply
	 * reaches the listeners registered above. A connection of any other class throws
	 * UnsupportedOperationException.
	 */
	public void requestTerminalInfo() {
		AbstractTcConnection connection = getConnection();

		if (connection == null) {
			return;
		}

		if (connection instanceof Sc501Connection) {
			connection.writeCommand(new WlanConfigQ());

		} else if (connection instanceof Sc504Connection) {
			if (connection.getTerminalType() == TerminalType.TC_504) {
				connection.writeCommand(new IDvGetSetupWiFiTc504());
			} else {
				connection.writeCommand(new IDvGetSetupWiFi());
			}

		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Locks the form and both buttons, then writes a set command built from the current widget
	 * values; the set-result listener closes the dialog on success.
	 */
	private void save() {
		contentPanel.setEnabled(false);
		btnOk.setEnabled(false);
		btnCancel.setEnabled(false);

		AbstractTcConnection connection = getConnection();

		// Chooses the protocol through isSc501 and isSc504, whereas requestTerminalInfo tests the
		// connection class.
		if (connection.isSc501()) {
			// The channel goes through its string form into a byte: a spinner value of 13 becomes
			// "13" and then byte 13, which fits in the spinner's 1 to 13 range.
			RWlanConfig request = new RWlanConfig(true, (WifiMode) cmbMode.getSelectedItem(), txtSsid.getText(),
					Byte.parseByte(spinnerChannel.getValue() + ""), (WiFiSecurity) cmbSecurity.getSelectedItem(),
					new String(txtPassword.getPassword()));
			connection.writeCommand(request);
			// A restart is requested right after the write here, and the #rwlanconfig_ok listener
			// requests another when the acknowledgment arrives.
			connection.sendRestartTerminal();
		} else if (connection.isSc504()) {
			if (connection.getTerminalType() == TerminalType.TC_504) {
				// The TC_504 branch writes the set command without requesting a restart.
				IDvSetSetupWiFiTc504 request = new IDvSetSetupWiFiTc504(true, (WifiMode) cmbMode.getSelectedItem(), txtSsid.getText(),
						(int) spinnerChannel.getValue(), (WiFiSecurity) cmbSecurity.getSelectedItem(),
						new String(txtPassword.getPassword()));
				connection.writeCommand(request);
			} else {
				IDvSetSetupWiFi request = new IDvSetSetupWiFi(true, (WifiMode) cmbMode.getSelectedItem(), txtSsid.getText(),
						(int) spinnerChannel.getValue(), (WiFiSecurity) cmbSecurity.getSelectedItem(),
						new String(txtPassword.getPassword()));
				connection.writeCommand(request);
				// Non-TC_504 SC504 terminals get a restart request right after the set command.
				connection.sendRestartTerminal();
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Recomputes OK enablement from the current fields. Example: SSID "home", WPA2 and an empty
	 * password give valid false; typing one password character makes it true. With NONE the
	 * password field and checkbox are disabled and only the SSID counts.
	 */
	private void onUiChange() {
		boolean valid = !txtSsid.getText().isEmpty();

		WiFiSecurity wifiSecurity = (WiFiSecurity) cmbSecurity.getSelectedItem();
		if (wifiSecurity != null) {
			txtPassword.setEnabled(wifiSecurity != WiFiSecurity.NONE);
			chkShowPassword.setEnabled(wifiSecurity != WiFiSecurity.NONE);
			// The second operand repeats the NONE test, so this reduces to: security is NONE, or
			// the password has at least one character.
			valid = valid && (wifiSecurity == WiFiSecurity.NONE
					|| (wifiSecurity != WiFiSecurity.NONE && txtPassword.getPassword().length > 0));
			btnOk.setEnabled(valid);

		} else {
			// With no security selected, OK is disabled and the password field and checkbox keep
			// their previous state.
			btnOk.setEnabled(false);
		}
	}
}

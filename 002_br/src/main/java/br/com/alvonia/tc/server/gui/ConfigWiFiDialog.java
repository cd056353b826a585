/*
 * Reads a terminal's Wi-Fi settings over its connection, lets the user edit SSID, mode, channel,
 * security and password, and writes them back. Construction builds the form, then __init marks the
 * content panel and OK button disabled, registers response listeners and only then sends the read
 * request. The read-response listener copies the terminal's values into the widgets and re-enables
 * them. OK sends a write request chosen by connection kind and terminal type, and the
 * write-response listener reports the outcome and closes the dialog. Every edit runs __onUiChange,
 * which enables OK only when the SSID is non-empty and, unless security is NONE, the password is
 * non-empty.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.PasswordField;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.TcConnection;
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

	/**
	 * Inner, non-static class, so its onChange can call the enclosing dialog's __onUiChange;
	 * typing in the SSID field therefore re-checks whether OK may be enabled.
	 */
	public class CustomUiTextField extends TextField {
		private static final long serialVersionUID = -9170057195415691870L;

		@Override
		protected void onChange() {
			super.onChange();
			// Runs after the base class has handled the change, so validation reads the updated
			// text.
			__onUiChange();
		}
	}

	/**
	 * Same role as CustomUiTextField for the password field: each keystroke re-validates, so
	 * choosing a secured mode and then typing the first password character can enable OK.
	 */
	public class CustomUiPasswordField extends PasswordField {
		private static final long serialVersionUID = 229648600420367155L;

		@Override
		protected void onChange() {
			super.onChange();
			__onUiChange();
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
	 * Configuration last received from an SC504-family terminal, set by whichever read-response
	 * listener registerListenerSc504 or registerListenerTc504 installed.
	 */
	private ArgSetupWiFi sc504Config;
	/**
	 * Configuration last received from an SC501 terminal through the "#wlanconfig" response; the
	 * form is filled from its ssid, channel, wifiSecurity, wifiMode and wepKey fields.
	 */
	private WlanConfig.ConfigParams sc501Config;
	private JLabel lblNewLabel;

	/**
	 * With no connection, _initGui skips the title, __registerListeners and __requestTerminalInfo
	 * both return early, and the form opens empty with OK disabled.
	 */
	private ConfigWiFiDialog() {
		super(null, true);
		_initGui();
	}

	public ConfigWiFiDialog(TcConnection connection) {
		super(connection);
		_initGui();
	}

	/**
	 * Lays out a two-column grid: a warning banner spanning both columns in row 0, label and field
	 * pairs in rows 1 to 5, the show-password box in row 6, and Cancel and OK in a bar below.
	 * __init must run last because __onUiChange reads txtSsid, cmbSecurity, txtPassword,
	 * chkShowPassword and btnOk, which must all exist by then.
	 */
	private void _initGui() {
		TcConnection connection = getConnection();
		if (connection != null) {
			setTitle(J18N.tr("WiFi Configuration - %s (%s)",
					connection.getInetAddress().getHostAddress(), connection.getTerminal().getTcName()));
		}
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Column 0 (labels) keeps its preferred width and column 1 (inputs) takes any extra
		// horizontal space.
		gbl_contentPanel.columnWeights = new double[] { 0, 1 };
		contentPanel.setLayout(gbl_contentPanel);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		lblNewLabel = new JLabel(J18N.tr("Please, verify if your device suports wifi."));
		lblNewLabel.setForeground(UIManager.getColor("OptionPane.warningDialog.titlePane.foreground"));
		lblNewLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
		lblNewLabel.setOpaque(true);
		lblNewLabel.setBackground(UIManager.getColor("OptionPane.warningDialog.titlePane.background"));
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.gridwidth = 2;
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		contentPanel.add(lblNewLabel, gbc_lblNewLabel);

		lblSsid = new JLabel(J18N.tr("SSID") + ":");
		GridBagConstraints gbc_lblSsid = new GridBagConstraints();
		gbc_lblSsid.insets = new Insets(5, 0, 0, 0);
		gbc_lblSsid.anchor = GridBagConstraints.WEST;
		gbc_lblSsid.gridx = 0;
		gbc_lblSsid.gridy = 1;
		contentPanel.add(lblSsid, gbc_lblSsid);

		txtSsid = new CustomUiTextField();
		txtSsid.setColumns(12);
		GridBagConstraints gbc_txtSsid = new GridBagConstraints();
		gbc_txtSsid.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtSsid.gridx = 1;
		gbc_txtSsid.gridy = 1;
		gbc_txtSsid.insets = new Insets(5, 5, 0, 0);
		contentPanel.add(txtSsid, gbc_txtSsid);

		lblMode = new JLabel(J18N.tr("Mode") + ":");
		GridBagConstraints gbc_lblMode = new GridBagConstraints();
		gbc_lblMode.insets = new Insets(5, 0, 0, 0);
		gbc_lblMode.anchor = GridBagConstraints.WEST;
		gbc_lblMode.gridx = 0;
		gbc_lblMode.gridy = 2;
		contentPanel.add(lblMode, gbc_lblMode);

		cmbMode = new JComboBox<>();
		// Each selection change raises a deselect event and a select event, so __onUiChange runs
		// twice. It is harmless because it recomputes everything from the current widget state.
		cmbMode.addItem(WifiMode.INFRASTRUCTURE);
		cmbMode.addItem(WifiMode.AD_HOC);
		cmbMode.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				__onUiChange();
			}
		});
		GridBagConstraints gbc_cmbMode = new GridBagConstraints();
		gbc_cmbMode.insets = new Insets(5, 5, 0, 0);
		gbc_cmbMode.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbMode.gridx = 1;
		gbc_cmbMode.gridy = 2;
		contentPanel.add(cmbMode, gbc_cmbMode);

		GridBagConstraints gbc_lblChannel = new GridBagConstraints();
		gbc_lblChannel.insets = new Insets(5, 0, 0, 0);
		gbc_lblChannel.anchor = GridBagConstraints.WEST;
		gbc_lblChannel.gridx = 0;
		gbc_lblChannel.gridy = 3;
		lblChannel = new JLabel(J18N.tr("Channel") + ":");
		contentPanel.add(lblChannel, gbc_lblChannel);

		GridBagConstraints gbcSpinnerChannel = new GridBagConstraints();
		gbcSpinnerChannel.insets = new Insets(5, 5, 0, 0);
		gbcSpinnerChannel.fill = GridBagConstraints.HORIZONTAL;
		gbcSpinnerChannel.gridx = 1;
		gbcSpinnerChannel.gridy = 3;
		// Starts at 6 and allows 1 to 13 in steps of 1; the value is an Integer, which __save
		// relies on when it casts or parses it.
		spinnerChannel = new JSpinner(new SpinnerNumberModel(6, 1, 13, 1));
		contentPanel.add(spinnerChannel, gbcSpinnerChannel);

		GridBagConstraints gbc_lblSecurity = new GridBagConstraints();
		gbc_lblSecurity.insets = new Insets(5, 0, 0, 0);
		gbc_lblSecurity.anchor = GridBagConstraints.WEST;
		gbc_lblSecurity.gridx = 0;
		gbc_lblSecurity.gridy = 4;
		lblSecurity = new JLabel(J18N.tr("Security") + ":");
		contentPanel.add(lblSecurity, gbc_lblSecurity);

		GridBagConstraints gbc_cmbSecurity = new GridBagConstraints();
		gbc_cmbSecurity.insets = new Insets(5, 5, 0, 0);
		gbc_cmbSecurity.fill = GridBagConstraints.HORIZONTAL;
		gbc_cmbSecurity.gridx = 1;
		gbc_cmbSecurity.gridy = 4;
		cmbSecurity = new JComboBox<>();
		// A value from the terminal selects an entry only if it equals one of these four. Because
		// NONE is added first, it is the initial selection, so the password field starts disabled.
		cmbSecurity.addItem(WiFiSecurity.NONE);
		cmbSecurity.addItem(WiFiSecurity.WEP);
		cmbSecurity.addItem(WiFiSecurity.WPA);
		cmbSecurity.addItem(WiFiSecurity.WPA2);
		cmbSecurity.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				__onUiChange();
			}
		});
		contentPanel.add(cmbSecurity, gbc_cmbSecurity);

		GridBagConstraints gbc_lblPassword = new GridBagConstraints();
		gbc_lblPassword.insets = new Insets(5, 0, 0, 0);
		gbc_lblPassword.anchor = GridBagConstraints.WEST;
		gbc_lblPassword.gridx = 0;
		gbc_lblPassword.gridy = 5;
		lblPassword = new JLabel(J18N.tr("Password") + ":");
		contentPanel.add(lblPassword, gbc_lblPassword);

		GridBagConstraints gbc_txtPassword = new GridBagConstraints();
		gbc_txtPassword.insets = new Insets(5, 5, 0, 0);
		gbc_txtPassword.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtPassword.gridx = 1;
		gbc_txtPassword.gridy = 5;
		txtPassword = new CustomUiPasswordField();
		// '*' masks the password by default; the show-password listener below switches between
		// this and '\0'.
		txtPassword.setEchoChar('*');
		txtPassword.setColumns(10);
		contentPanel.add(txtPassword, gbc_txtPassword);

		GridBagConstraints gbcChkPassword = new GridBagConstraints();
		gbcChkPassword.insets = new Insets(5, 5, 0, 0);
		gbcChkPassword.fill = GridBagConstraints.HORIZONTAL;
		chkShowPassword = new JCheckBox(J18N.tr("Show Password"));
		gbcChkPassword.gridx = 1;
		gbcChkPassword.gridy = 6;
		chkShowPassword.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// A deselect restores masking, while a select sets echo char '\0', which makes
				// JPasswordField show the typed characters as plain text.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					txtPassword.setEchoChar('*');
				} else {
					txtPassword.setEchoChar('\0');
				}
			}
		});
		contentPanel.add(chkShowPassword, gbcChkPassword);

		JPanel buttonPane = new JPanel();
		// Right-aligned flow with Cancel added before OK, so OK sits at the far right.
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		btnOk = new JButton(J18N.tr("OK"));
		btnOk.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				__save();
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

		setDefaultButton(btnOk);
		setCancelButton(btnCancel);
		__init();
	}

	/**
	 * The order matters. Controls are disabled first so nothing can be submitted before the
	 * terminal answers. Listeners are registered before the request is sent so its response cannot
	 * arrive unhandled. __onUiChange then applies the initial state: with an empty SSID and
	 * security NONE, OK stays off and the password widgets are disabled. pack sizes the window to
	 * the finished layout.
	 */
	private void __init() {
		contentPanel.setEnabled(false);
		btnOk.setEnabled(false);

		__registerListeners();

		__requestTerminalInfo();
		__onUiChange();

		pack();
	}

	private void __registerListeners() {
		final TcConnection connection = getConnection();
		if (connection == null) {
			return;
		}

		// SC501 reply to the WlanConfigQ query. The SC501 listeners are registered for every
		// connection kind, while only one of the two SC504 listener sets is installed.
		registerSc501CommandListener("#wlanconfig", new CommandListener() {

			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				// Enabled unconditionally here; the final __onUiChange disables it again if the
				// received security is NONE.
				chkShowPassword.setEnabled(true);
				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);

				WlanConfig response = (WlanConfig) command;
				sc501Config = response.getParams();

				txtSsid.setText(sc501Config.ssid);
				spinnerChannel.setValue(sc501Config.channel);
				cmbSecurity.setSelectedItem(sc501Config.wifiSecurity);
				cmbMode.setSelectedItem(sc501Config.wifiMode);
				txtPassword.setText(sc501Config.wepKey);

				// Each setter above fires listeners that validate a half-filled form; this last
				// call judges the complete set of received values.
				__onUiChange();
			}
		});

		// WIFI Config SC501
		registerSc501CommandListener("#rwlanconfig_ok\0", new CommandListener() {

			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				// SC501 acknowledgement of the write. A restart command is sent here after the one
				// already sent by __save, and then the dialog closes.
				GuiUtils.showInfoMessage(ConfigWiFiDialog.this, J18N.tr("Settings saved"));
				connection.sendRestartTerminal();
				dispose(true);
			}
		});

		// The two SC504 variants use the same command codes 152 and 154 in opposite roles, so only
		// one set is registered and each code maps to one handler per dialog.
		if (connection.getTerminalType() == TerminalType.TC_504) {
			registerListenerTc504();
		} else {
			registerListenerSc504();
		}
	}

	/**
	 * For SC504 terminals other than TC_504, code 154 carries the current configuration and code
	 * 152 the result of a save.
	 */
	private void registerListenerSc504() {
		// listener for SC 504
		registerSc504CommandListener((short) 154, new CommandListener() {

			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDvGetSetupWiFi config = (RIDvGetSetupWiFi) command;
				sc504Config = config.getArgSetupWiFi();
				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);

				txtSsid.setText(sc504Config.getSsid());
				cmbMode.setSelectedItem(sc504Config.getMode());
				spinnerChannel.setValue(sc504Config.getChannel());
				cmbSecurity.setSelectedItem(sc504Config.getSecurity());
				txtPassword.setText(sc504Config.getKey());
				__onUiChange();
			}
		});

		registerSc504CommandListener((short) 152, new CommandListener() {

			@Override
			public void onCommandRead(TcConnection connection, Command command) {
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
	 * For TC_504 terminals the roles are swapped: code 152 carries the current configuration and
	 * code 154 the save result.
	 */
	private void registerListenerTc504() {
		// listener for TC 504
		registerSc504CommandListener((short) 152, new CommandListener() {

			@Override
			public void onCommandRead(TcConnection connection, Command command) {
				RIDvGetSetupWiFiTc504 config = (RIDvGetSetupWiFiTc504) command;
				sc504Config = config.getArgSetupWiFi();
				contentPanel.setEnabled(true);
				btnOk.setEnabled(true);

				txtSsid.setText(sc504Config.getSsid());
				cmbMode.setSelectedItem(sc504Config.getMode());
				spinnerChannel.setValue(sc504Config.getChannel());
				cmbSecurity.setSelectedItem(sc504Config.getSecurity());
				txtPassword.setText(sc504Config.getKey());
				__onUiChange();
			}
		});

		registerSc504CommandListener((short) 154, new CommandListener() {

			@Override
			public void onCommandRead(TcConnection connection, Command command) {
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
	 * Chooses the read query by the connection's concrete class, unlike __save, which uses isSc501
	 * and isSc504. A TC_504 terminal on an SC504 connection gets its own query variant. Any other
	 * connection class throws UnsupportedOperationException, and a null connection sends nothing.
	 */
	public void __requestTerminalInfo() {
		TcConnection connection = getConnection();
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
	 * Disables the panel, OK and Cancel so a second save cannot be sent while waiting. The dialog
	 * is closed by the matching write-response listener, not here. SC501 and non-TC_504 SC504
	 * terminals get a restart command right after the write, while TC_504 gets none from this
	 * method.
	 */
	private void __save() {
		contentPanel.setEnabled(false);
		btnOk.setEnabled(false);
		btnCancel.setEnabled(false);

		TcConnection connection = getConnection();
		if (connection.isSc501()) {
			// The SC501 request takes the channel as a byte, so the spinner's Integer goes through
			// its text: 11 becomes "11", which parses to byte 11. The 1 to 13 range fits in a
			// byte.
			RWlanConfig request = new RWlanConfig(true, (WifiMode) cmbMode.getSelectedItem(), txtSsid.getText(),
					Byte.parseByte(spinnerChannel.getValue().toString() + ""),
					(WiFiSecurity) cmbSecurity.getSelectedItem(), new String(txtPassword.getPassword()));
			connection.writeCommand(request);
			connection.sendRestartTerminal();
		} else if (connection.isSc504()) {
			if (connection.getTerminalType() == TerminalType.TC_504) {
				// The SC504 requests take the channel as the spinner's Integer directly, and the
				// password char array is turned into a String for the request.
				IDvSetSetupWiFiTc504 request = new IDvSetSetupWiFiTc504(true, (WifiMode) cmbMode.getSelectedItem(),
						txtSsid.getText(), (Integer) spinnerChannel.getValue(),
						(WiFiSecurity) cmbSecurity.getSelectedItem(), new String(txtPassword.getPassword()));
				connection.writeCommand(request);
			} else {
				IDvSetSetupWiFi request = new IDvSetSetupWiFi(true, (WifiMode) cmbMode.getSelectedItem(),
						txtSsid.getText(), (Integer) spinnerChannel.getValue(),
						(WiFiSecurity) cmbSecurity.getSelectedItem(), new String(txtPassword.getPassword()));
				connection.writeCommand(request);
				connection.sendRestartTerminal();
			}
		} else {
			throw new UnsupportedOperationException();
		}
	}

	private void __onUiChange() {
		// Trace: SSID "lab" with WPA2 and an empty password gives valid false and OK disabled;
		// typing one password character re-runs this method through CustomUiPasswordField and
		// enables OK. With NONE selected, the password is ignored and the password widgets are
		// disabled.
		boolean valid = !txtSsid.getText().isEmpty();
		WiFiSecurity wifiSecurity = (WiFiSecurity) cmbSecurity.getSelectedItem();
		if (wifiSecurity != null) {
			txtPassword.setEnabled(wifiSecurity != WiFiSecurity.NONE);
			chkShowPassword.setEnabled(wifiSecurity != WiFiSecurity.NONE);

			// If security is used, verify if security have password
			valid = valid && (wifiSecurity == WiFiSecurity.NONE
					|| (wifiSecurity != WiFiSecurity.NONE && txtPassword.getPassword().length > 0));

			btnOk.setEnabled(valid);
		} else {
			// With no security selected, OK stays disabled whatever the SSID holds.
			btnOk.setEnabled(false);
		}
	}

}

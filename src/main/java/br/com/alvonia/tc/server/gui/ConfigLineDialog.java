/*
 * Builds a Swing dialog that reads and rewrites an SC501 terminal's display settings: four text
 * lines of up to 20 characters, a display time in seconds, a netmask and the terminal IP. On
 * creation it lays out the form, hides the text and network rows for some terminal types,
 * registers reply handlers, then writes query commands to the connection. The #config02 reply
 * fills every field and stores the parameters that Save later needs, while the #extconfig reply
 * refreshes only the network fields. Each text edit reruns onUiChange, which recolours the netmask
 * and enables or disables Save. Save writes one REConf02 command, closes the dialog and then
 * closes the connection.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.com.alvonia.tc.server.gui.util.JTextFieldLimit;
import br.com.alvonia.tc.server.gui.util.TextField;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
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

/**
 * The widget fields are final and built in the constructor. sc501Params is the only state set
 * after construction, and only the #config02 handler sets it.
 */
public class ConfigLineDialog extends GuiTcDialog {

	private static final long serialVersionUID = 1L;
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
	 * Holds the parameters from the last #config02 reply. It is null until that reply arrives,
	 * which keeps Save disabled, and its serverIp is sent back unchanged in REConf02.
	 */
	private Config02.ConfigParams sc501Params;

	/**
	 * All six text inputs use this field. After TextField's own change handling it calls
	 * onUiChange, so the netmask colour and the Save state follow each edit.
	 */
	private class CustomUiTextField extends TextField {
		private static final long serialVersionUID = 1L;

		@Override
		protected void onChange() {
			super.onChange();
			onUiChange();
		}

	}
	/**
	 * Colours the field black when its whole text is a dotted quad per IP_REGEX and red otherwise,
	 * and returns the same verdict. An empty field fails and turns red. The pattern is compiled
	 * again on every call.
	 */
	private static boolean validateInput(final JTextField field) {

		final String text = field.getText();
		Pattern pattern = Pattern.compile(IP_REGEX);
		Matcher m = pattern.matcher(text);
		if (m.matches()) {
			field.setForeground(Color.BLACK);
			return true;
		}
		field.setForeground(Color.RED);
		return false;
	}
	/**
	 * Create the dialog.
	 */
	public ConfigLineDialog(final AbstractTcConnection connection) {
		super(connection);
		// The inner tr calls build the pattern "Text / Network - %s (%s)" from translated parts.
		// The outer tr fills in the connection's host address and the terminal name.
		setTitle(J18N.tr(J18N.tr("Text") + " / " + J18N.tr("Network") +
				 " - %s (%s)", connection.getInetAddress().getHostAddress(),connection.getTerminal().getTcName()));
		setResizable(false);

		// The form panel fills the centre and the button row sits on the south edge.
		getContentPane().setLayout(new BorderLayout());

		contentPane = new GuiPanel();
		getContentPane().add(contentPane, BorderLayout.CENTER);
		final GridBagLayout gblContentPane = new GridBagLayout();
		gblContentPane.columnWidths = new int[] { 0, 0 };
		gblContentPane.rowHeights = new int[] { 0, 0, 0, 0 };
		gblContentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gblContentPane.rowWeights = new double[] { 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		contentPane.setLayout(gblContentPane);

		// Row 0 holds the label, the spinner and the unit label. Column 1 has weight 1, so the
		// spinner takes any extra width.
		displayTimePanel = new GuiPanel();
		final java.awt.GridBagConstraints gbcDisplayTimePanel = new java.awt.GridBagConstraints();
		gbcDisplayTimePanel.fill = GridBagConstraints.HORIZONTAL;
		gbcDisplayTimePanel.insets = new Insets(5, 5, 0, 5);
		gbcDisplayTimePanel.gridx = 0;
		gbcDisplayTimePanel.gridy = 0;
		contentPane.add(displayTimePanel, gbcDisplayTimePanel);
		final GridBagLayout gblDisplayTimePanel = new GridBagLayout();
		gblDisplayTimePanel.columnWidths = new int[] { 0, 0, 0, 0 };
		gblDisplayTimePanel.rowHeights = new int[] { 0, 0 };
		gblDisplayTimePanel.columnWeights = new double[] { 0.0, 1.0, 0.0,
				Double.MIN_VALUE };
		gblDisplayTimePanel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		displayTimePanel.setLayout(gblDisplayTimePanel);

		lblDisplayTime = new JLabel(J18N.tr("Display Time") + ':');
		final java.awt.GridBagConstraints gbcLblDisplayTime = new java.awt.GridBagConstraints();
		gbcLblDisplayTime.anchor = GridBagConstraints.WEST;
		gbcLblDisplayTime.gridx = 0;
		gbcLblDisplayTime.gridy = 0;
		displayTimePanel.add(lblDisplayTime, gbcLblDisplayTime);

		spinnerDisplayTime = new JSpinner();
		// The spinner starts at 3 seconds and is limited to 1–30 in steps of 1. Its editor's text
		// field is read-only, so the user can change the value only with the arrows and cannot
		// type a value outside that range.
		spinnerDisplayTime.setModel(new SpinnerNumberModel(3, 1, 30, 1));
		((JSpinner.DefaultEditor) spinnerDisplayTime.getEditor()).getTextField()
				.setEditable(false);
		final java.awt.GridBagConstraints gbcSpinnerDisplayTime = new java.awt.GridBagConstraints();
		gbcSpinnerDisplayTime.fill = GridBagConstraints.HORIZONTAL;
		gbcSpinnerDisplayTime.insets = new Insets(0, 5, 0, 0);
		gbcSpinnerDisplayTime.gridx = 1;
		gbcSpinnerDisplayTime.gridy = 0;
		displayTimePanel.add(spinnerDisplayTime, gbcSpinnerDisplayTime);

		lblSeconds = new JLabel(J18N.tr("Seconds"));
		final java.awt.GridBagConstraints gbcLblSeconds = new java.awt.GridBagConstraints();
		gbcLblSeconds.insets = new Insets(0, 5, 0, 0);
		gbcLblSeconds.anchor = GridBagConstraints.WEST;
		gbcLblSeconds.gridx = 2;
		gbcLblSeconds.gridy = 0;
		displayTimePanel.add(lblSeconds, gbcLblSeconds);

		// Row 1 holds the four text lines in grid rows 0–3 and the netmask and terminal IP in rows
		// 4 and 5, so hiding this panel hides the network fields too.
		linePanel = new GuiPanel();
		final java.awt.GridBagConstraints gbcLinePanel = new java.awt.GridBagConstraints();
		gbcLinePanel.insets = new Insets(5, 5, 0, 5);
		gbcLinePanel.fill = GridBagConstraints.BOTH;
		gbcLinePanel.gridx = 0;
		gbcLinePanel.gridy = 1;
		contentPane.add(linePanel, gbcLinePanel);
		final GridBagLayout gblLinePanel = new GridBagLayout();
		gblLinePanel.columnWidths = new int[] { 0, 0, 0 };
		gblLinePanel.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		gblLinePanel.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gblLinePanel.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		linePanel.setLayout(gblLinePanel);

		lblLine1 = new JLabel(J18N.tr("Line %d", 1) + ':');
		final java.awt.GridBagConstraints gbcLblLine1 = new java.awt.GridBagConstraints();
		gbcLblLine1.anchor = GridBagConstraints.WEST;
		gbcLblLine1.gridx = 0;
		gbcLblLine1.gridy = 0;
		linePanel.add(lblLine1, gbcLblLine1);

		txtLine1 = new CustomUiTextField();
		final java.awt.GridBagConstraints gbcTxtLine1 = new java.awt.GridBagConstraints();
		gbcTxtLine1.insets = new Insets(0, 5, 0, 0);
		gbcTxtLine1.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtLine1.gridx = 1;
		gbcTxtLine1.gridy = 0;
		linePanel.add(txtLine1, gbcTxtLine1);
		txtLine1.setColumns(10);
		// Each display line holds at most 20 characters. isNumberOfCharactersExceeded applies a
		// separate limit to the combined total.
		txtLine1.setDocument(new JTextFieldLimit(20));

		lblLine2 = new JLabel(J18N.tr("Line %d", 2) + ':');
		final java.awt.GridBagConstraints gbcLblLine2 = new java.awt.GridBagConstraints();
		gbcLblLine2.anchor = GridBagConstraints.WEST;
		gbcLblLine2.insets = new Insets(5, 0, 0, 0);
		gbcLblLine2.gridx = 0;
		gbcLblLine2.gridy = 1;
		linePanel.add(lblLine2, gbcLblLine2);

		txtLine2 = new CustomUiTextField();
		final java.awt.GridBagConstraints gbcTxtLine2 = new java.awt.GridBagConstraints();
		gbcTxtLine2.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtLine2.insets = new Insets(5, 5, 0, 0);
		gbcTxtLine2.gridx = 1;
		gbcTxtLine2.gridy = 1;
		linePanel.add(txtLine2, gbcTxtLine2);
		txtLine2.setColumns(10);
		txtLine2.setDocument(new JTextFieldLimit(20));

		lblLine3 = new JLabel(J18N.tr("Line %d", 3) + ':');
		final java.awt.GridBagConstraints gbcLblLine3 = new java.awt.GridBagConstraints();
		gbcLblLine3.anchor = GridBagConstraints.WEST;
		gbcLblLine3.insets = new Insets(5, 0, 0, 0);
		gbcLblLine3.gridx = 0;
		gbcLblLine3.gridy = 2;
		linePanel.add(lblLine3, gbcLblLine3);

		txtLine3 = new CustomUiTextField();
		final java.awt.GridBagConstraints gbcTxtLine3 = new java.awt.GridBagConstraints();
		gbcTxtLine3.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtLine3.insets = new Insets(5, 5, 0, 0);
		gbcTxtLine3.gridx = 1;
		gbcTxtLine3.gridy = 2;
		linePanel.add(txtLine3, gbcTxtLine3);
		txtLine3.setColumns(10);
		txtLine3.setDocument(new JTextFieldLimit(20));

		lblLine4 = new JLabel(J18N.tr("Line %d", 4) + ':');
		final java.awt.GridBagConstraints gbcLblLine4 = new java.awt.GridBagConstraints();
		gbcLblLine4.anchor = GridBagConstraints.WEST;
		gbcLblLine4.insets = new Insets(5, 0, 0, 0);
		gbcLblLine4.gridx = 0;
		gbcLblLine4.gridy = 3;
		linePanel.add(lblLine4, gbcLblLine4);

		txtLine4 = new CustomUiTextField();
		final java.awt.GridBagConstraints gbcTxtLine4 = new java.awt.GridBagConstraints();
		gbcTxtLine4.insets = new Insets(5, 5, 0, 0);
		gbcTxtLine4.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtLine4.gridx = 1;
		gbcTxtLine4.gridy = 3;
		linePanel.add(txtLine4, gbcTxtLine4);
		txtLine4.setColumns(10);
		txtLine4.setDocument(new JTextFieldLimit(20));

		lblNetmask = new JLabel(J18N.tr("Netmask") + ':');
		final java.awt.GridBagConstraints gbcLblNetmask = new java.awt.GridBagConstraints();
		gbcLblNetmask.anchor = GridBagConstraints.WEST;
		gbcLblNetmask.insets = new Insets(5, 0, 0, 0);
		gbcLblNetmask.gridx = 0;
		gbcLblNetmask.gridy = 4;
		linePanel.add(lblNetmask, gbcLblNetmask);

		// Unlike the terminal IP field, the netmask field gets no JTextFieldLimit.
		txtNetMask = new CustomUiTextField();
		final java.awt.GridBagConstraints gbcTxtNetMask = new java.awt.GridBagConstraints();
		gbcTxtNetMask.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtNetMask.insets = new Insets(5, 5, 0, 0);
		gbcTxtNetMask.gridx = 1;
		gbcTxtNetMask.gridy = 4;
		linePanel.add(txtNetMask, gbcTxtNetMask);
		txtNetMask.setColumns(10);

		lblIpTerminal = new JLabel(J18N.tr("IP Terminal") + ':');
		final java.awt.GridBagConstraints gbcLblIpTerminal = new java.awt.GridBagConstraints();
		gbcLblIpTerminal.anchor = GridBagConstraints.WEST;
		gbcLblIpTerminal.insets = new Insets(5, 0, 0, 0);
		gbcLblIpTerminal.gridx = 0;
		gbcLblIpTerminal.gridy = 5;
		linePanel.add(lblIpTerminal, gbcLblIpTerminal);

		txtIpTerminal = new CustomUiTextField();
		final java.awt.GridBagConstraints gbcTxtIpTerminal = new java.awt.GridBagConstraints();
		gbcTxtIpTerminal.fill = GridBagConstraints.HORIZONTAL;
		gbcTxtIpTerminal.insets = new Insets(5, 5, 0, 0);
		gbcTxtIpTerminal.gridx = 1;
		gbcTxtIpTerminal.gridy = 5;
		linePanel.add(txtIpTerminal, gbcTxtIpTerminal);
		txtIpTerminal.setColumns(10);
		txtIpTerminal.setDocument(new JTextFieldLimit(15));

		final JPanel buttonPane = new GuiPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		// Save runs save(). Cancel only disposes the dialog and writes nothing to the terminal.
		final ActionListener okActionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				save();
			}
		};
		final ActionListener cancelActionListener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		};
		btnOk = new JButton(J18N.tr("Save"));
		btnOk.addActionListener(okActionListener);
		buttonPane.add(btnOk);

		btnCancel = new JButton(J18N.tr("Cancel"));
		btnCancel.addActionListener(cancelActionListener);
		buttonPane.add(btnCancel);

		// Hands the Save and Cancel buttons to GuiTcDialog as its default and cancel buttons.
		setDefaultButton(btnOk);
		setCancelButton(btnCancel);

		init();
	}

	/**
	 * Runs once, from the constructor. Listeners are registered before the queries are written, so
	 * each handler is in place when its reply is read. onUiChange and pack then run so that Save
	 * starts in the state onUiChange computes and the dialog is sized to the built form.
	 */
	private void init() {
		// The form stays disabled until a #config02 or #extconfig reply arrives and fills the
		// fields, and Save until the #config02 reply has arrived.
		contentPane.setEnabled(false);
		btnOk.setEnabled(false);
		initGui();
		registerListeners();
		requestTerminalInfo();
		onUiChange();
		pack();
	}

	/**
	 * Returns without changing anything when there is no connection.
	 */
	private void initGui() {
		final AbstractTcConnection connection = getConnection();

		if (connection == null) {
			return;
		}

		final TerminalType terminalType = connection.getTerminalType();

		// disable items not supported by terminal type here.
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

	/**
	 * Without a connection no handler is registered, so no reply can fill or enable the form.
	 */
	private void registerListeners() {
		if (getConnection() == null) {
			return;
		}

		registerSc501CommandListener("#config02", new CommandListener() {
			@Override
			public void onCommandRead(final AbstractTcConnection connection, final Command command) {
				final Config02 response = (Config02) command;
				sc501Params = response.getParams();
				// Values below 1, such as 0, are shown as 1, the spinner's minimum.
				final int exhibTime = sc501Params.exhibTime >= 1 ? sc501Params.exhibTime : 1;
				spinnerDisplayTime.setValue(exhibTime);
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

		// The #extconfig reply refreshes only the netmask and the terminal IP. It enables the form,
		// and onUiChange decides whether Save is enabled.
		registerSc501CommandListener("#extconfig", new CommandListener() {
			@Override
			public void onCommandRead(final AbstractTcConnection connection, final Command command) {
				final ExtConfig response = (ExtConfig) command;
				final ExtConfig.ConfigParams params = response.getParams();
				txtNetMask.setText(params.netmask);
				txtIpTerminal.setText(params.terminalIp);
				contentPane.setEnabled(true);
				onUiChange();
			}
		});

		// The command key includes a trailing NUL character and must match it exactly. The handler
		// only logs the error and leaves the form as it is.
		registerSc501CommandListener("#reconf02_error\0", new CommandListener() {
			@Override
			public void onCommandRead(final AbstractTcConnection connection, final Command command) {
				Log.error(J18N.tr("Terminal Configuration Error"));
			}
		});
	}

	/**
	 * Writes query commands chosen by connection class. SC501 asks for the Config02Q and
	 * ExtConfigQ data. SC504 asks for audio, brightness, sensor and volume when the type is not
	 * TC_504, and for IDbGetEnableKey and IDbGetLEC when it is. Any other connection class throws
	 * UnsupportedOperationException out of the constructor.
	 */
	private void requestTerminalInfo() {
		final AbstractTcConnection connection = getConnection();

		if (connection instanceof Sc501Connection) {
			connection.writeCommand(new Config02Q());
			connection.writeCommand(new ExtConfigQ());
		} else if (connection instanceof Sc504Connection) {
			if (connection.getTerminalType() != TerminalType.TC_504) {
				connection.writeCommand(new IDGetAudioStatus());
				connection.writeCommand(new IDGetBrightness());
				connection.writeCommand(new IDGetSensorStatus());
				connection.writeCommand(new IDGetVolume());
			} else {
				connection.writeCommand(new IDbGetEnableKey());
				connection.writeCommand(new IDbGetLEC());
			}

			// IDvGetTimeExhib goes to every SC504 type, after the type-specific queries.
			connection.writeCommand(new IDvGetTimeExhib());
		} else {
			throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
		}
	}

	/**
	 * Only an SC501 connection can be saved. Any other connection class makes this method throw
	 * UnsupportedOperationException.
	 */
	private void save() {

		// The length check runs before anything is disabled, so after the warning the form stays
		// editable and the user can shorten the text.
		if (isNumberOfCharactersExceeded()) {
			GuiUtils.showWarningMessage(null, J18N.tr("Number of characters greater than supported by the terminal"));
			return;
		}

		// disable ui updates
		contentPane.setEnabled(false);
		btnOk.setEnabled(false);
		// Cancel is disabled as well, so neither button can act while the request is written.
		btnCancel.setEnabled(false);

		final AbstractTcConnection connection = getConnection();

		if (connection instanceof Sc501Connection) {
			// The server IP comes unchanged from the #config02 reply stored in sc501Params. The
			// other values come from the form, and the spinner value is turned into an int through
			// its string form.
			final REConf02 request = new REConf02(sc501Params.serverIp, txtIpTerminal.getText(), txtNetMask.getText(),
					txtLine1.getText(), txtLine2.getText(), txtLine3.getText(), txtLine4.getText(),
					Integer.parseInt(spinnerDisplayTime.getValue().toString()));

			connection.writeCommand(request);

			// dispose this window and request a terminal reset.
			dispose();

			GuiUtils.showWarningMessage(null, J18N.tr("Settings saved! The terminal will restart"));
			// The connection is closed only after the warning message call returns.
			connection.close();
		} else {
			throw new UnsupportedOperationException("Unsupported connection type: " + connection.getClass().getName());
		}
	}
	
	/**
	 * Returns true when the terminal IP plus the four lines exceed 79 characters in total.
	 */
	private boolean isNumberOfCharactersExceeded() {

		// Example: a 15-character IP plus four full 20-character lines totals 95 and is rejected.
		// A 12-character IP with lines of 20, 20, 20 and 7 totals exactly 79 and passes.
		final int sizeTotal = txtIpTerminal.getText().length()
				+ txtLine1.getText().length() 
				+ txtLine2.getText().length() 
				+ txtLine3.getText().length() 
				+ txtLine4.getText().length();

		if(sizeTotal > 79) {
			return true;
		} else {
			return false;
		}	
	}

	/**
	 * Called at the end of init, after each text edit, and from the #extconfig handler. It reads
	 * the terminal type through the connection on every call.
	 */
	private void onUiChange() {
		final AbstractTcConnection connection = getConnection();
		// Only SC501 terminals can save, and only once the #config02 reply has arrived and while
		// Line 1 is non-empty; save has no SC504 form. The netmask check changes only the colour
		// and does not affect the result.
		final boolean readyTosave = ((connection.getTerminal().getType().getSc501Id() != null) && sc501Params != null
						&& !txtLine1.getText().isEmpty());
		validateInput(txtNetMask);
		btnOk.setEnabled(readyTosave);
	}
}

/*
 * Builds a fixed grid of label and field rows and asks the terminal for its current settings; the
 * reply fills the fields. The constructor registers a listener for the #config02 answer and then
 * writes #config02? on the connection. Until that answer comes, the fields stay empty and the
 * display time shows 3. Send copies every field, without checks beyond the length limits, into a
 * REConf02, writes it on the same connection and closes the dialog; Cancel only closes it.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.gui.util.GuiPanel;
import br.com.alvonia.tc.server.gui.util.GuiTcDialog;
import br.com.alvonia.tc.server.gui.util.JTextFieldLimit;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.CommandListener;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02;
import br.com.alvonia.tc.server.protocol.sc501.commands.Config02Q;
import br.com.alvonia.tc.server.protocol.sc501.commands.REConf02;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * SC501 debug dialog (TcTree's "#reconf02" item): edits every field of a #reconf02 command and
 * sends it as typed. The fields start with the terminal's answer to #config02?.
 */
public class REConf02Dialog extends GuiTcDialog {

	private static final long serialVersionUID = 1L;
	private final GuiPanel contentPane;
	private final JTextField txtServerIp;
	private final JTextField txtTerminalIp;
	private final JTextField txtNetmask;
	private final JTextField txtLine1;
	private final JTextField txtLine2;
	private final JTextField txtLine3;
	private final JTextField txtLine4;
	private final JSpinner spinnerDisplayTime;

	public REConf02Dialog(final AbstractTcConnection connection) {
		super(connection);
		setTitle(J18N.tr("%s - %s (%s)", "#reconf02", connection.getInetAddress().getHostAddress(),
				connection.getTerminal().getTcName()));
		setResizable(false);

		getContentPane().setLayout(new BorderLayout());

		contentPane = new GuiPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		final GridBagLayout gblContentPane = new GridBagLayout();
		// Only column 1, the fields, takes extra width, so the labels keep their preferred size.
		gblContentPane.columnWeights = new double[] { 0.0, 1.0 };
		contentPane.setLayout(gblContentPane);

		txtServerIp = new JTextField(15);
		// setDocument replaces the field's document, so the column count only sets the width. The
		// limit of 15 is the length of the longest dotted IPv4 address, 255.255.255.255.
		txtServerIp.setDocument(new JTextFieldLimit(15));
		addRow(0, J18N.tr("Server IP"), txtServerIp);

		txtTerminalIp = new JTextField(15);
		txtTerminalIp.setDocument(new JTextFieldLimit(15));
		addRow(1, J18N.tr("IP Terminal"), txtTerminalIp);

		txtNetmask = new JTextField(15);
		txtNetmask.setDocument(new JTextFieldLimit(15));
		addRow(2, J18N.tr("Netmask"), txtNetmask);

		// Each display line holds at most 20 characters, as in ConfigLineDialog.
		txtLine1 = new JTextField(20);
		txtLine1.setDocument(new JTextFieldLimit(20));
		addRow(3, J18N.tr("Line %d", 1), txtLine1);

		txtLine2 = new JTextField(20);
		txtLine2.setDocument(new JTextFieldLimit(20));
		addRow(4, J18N.tr("Line %d", 2), txtLine2);

		txtLine3 = new JTextField(20);
		txtLine3.setDocument(new JTextFieldLimit(20));
		addRow(5, J18N.tr("Line %d", 3), txtLine3);

		txtLine4 = new JTextField(20);
		txtLine4.setDocument(new JTextFieldLimit(20));
		addRow(6, J18N.tr("Line %d", 4), txtLine4);

		// The display time travels as a protocol byte (0x30 + value), so 79 is the most it can carry.
		spinnerDisplayTime = new JSpinner(new SpinnerNumberModel(3, 0, 79, 1));
		addRow(7, J18N.tr("Display Time"), spinnerDisplayTime);

		final JPanel buttonPane = new GuiPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);

		final JButton btnSend = new JButton(J18N.tr("Send"));
		btnSend.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				send();
			}
		});
		buttonPane.add(btnSend);

		final JButton btnCancel = new JButton(J18N.tr("Cancel"));
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		buttonPane.add(btnCancel);

		setDefaultButton(btnSend);
		setCancelButton(btnCancel);

		// Fills the fields with the current settings when the #config02 answer arrives.
		registerSc501CommandListener("#config02", new CommandListener() {
			@Override
			public void onCommandRead(final AbstractTcConnection connection, final Command command) {
				final Config02.ConfigParams params = ((Config02) command).getParams();
				txtServerIp.setText(params.serverIp);
				txtTerminalIp.setText(params.terminalIp);
				txtNetmask.setText(params.netmask);
				txtLine1.setText(params.line1);
				txtLine2.setText(params.line2);
				txtLine3.setText(params.line3);
				txtLine4.setText(params.line4);
				// Clamps the terminal's value into the spinner's 0..79 range, so 120 is shown as
				// 79 and -1 as 0.
				spinnerDisplayTime.setValue(Math.min(Math.max(params.exhibTime, 0), 79));
			}
		});
		// The answer arrives later through the listener above, so the dialog opens before the
		// fields are filled.
		connection.writeCommand(new Config02Q());

		pack();
	}

	/**
	 * Puts the label, with a colon added, in column 0, aligned to the left, and the field in
	 * column 1, stretched across it. The top inset of 5 spaces the rows apart.
	 */
	private void addRow(final int row, final String label, final JComponent field) {
		final GridBagConstraints gbcLabel = new GridBagConstraints();
		gbcLabel.anchor = GridBagConstraints.WEST;
		gbcLabel.insets = new Insets(5, 0, 0, 0);
		gbcLabel.gridx = 0;
		gbcLabel.gridy = row;
		contentPane.add(new JLabel(label + ':'), gbcLabel);

		final GridBagConstraints gbcField = new GridBagConstraints();
		gbcField.fill = GridBagConstraints.HORIZONTAL;
		gbcField.insets = new Insets(5, 5, 0, 0);
		gbcField.gridx = 1;
		gbcField.gridy = row;
		contentPane.add(field, gbcField);
	}

	/**
	 * The texts go out exactly as typed, with no trimming or format check. The spinner holds a
	 * Number, so intValue gives the display time.
	 */
	private void send() {
		final REConf02 request = new REConf02(txtServerIp.getText(), txtTerminalIp.getText(), txtNetmask.getText(),
				txtLine1.getText(), txtLine2.getText(), txtLine3.getText(), txtLine4.getText(),
				((Number) spinnerDisplayTime.getValue()).intValue());

		// Marks the next command in the debug log as sent by hand rather than by the server's own
		// flow.
		Log.debug("=====" + J18N.tr("MANUAL COMMAND") + " =====");
		getConnection().writeCommand(request);
		// The dialog closes right after the write and does not wait for any reply.
		dispose();
	}
}

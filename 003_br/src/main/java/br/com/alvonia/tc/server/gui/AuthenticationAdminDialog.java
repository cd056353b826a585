package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.ApplicationSettings;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.gui.util.GuiUtils;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * Modal password prompt in front of the device update (Update > Update Devices). It checks the
 * same "PASSWORD" setting as AuthenticationDialog; when the password matches, it closes and opens
 * the UpdateDialog. Cancel or the window close button just close it.
 */
public class AuthenticationAdminDialog extends GuiDialog {

	private static final long serialVersionUID = 1L;

	private final JPasswordField passwordField;

	public AuthenticationAdminDialog() {
		setTitle(Application.APP_NAME);
		setResizable(false);
		setModal(true);

		getContentPane().setLayout(new BorderLayout());

		final JPanel contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		final GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[] {0, 0};
		gbl_contentPane.rowHeights = new int[] {0, 0, 0, 0};
		gbl_contentPane.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_contentPane.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		contentPane.setLayout(gbl_contentPane);

		final JLabel lblMsg = new JLabel(J18N.tr("Enter the password to update the devices"));
		final GridBagConstraints gbc_lblMsg = new GridBagConstraints();
		gbc_lblMsg.fill = GridBagConstraints.BOTH;
		gbc_lblMsg.gridx = 0;
		gbc_lblMsg.gridy = 0;
		contentPane.add(lblMsg, gbc_lblMsg);

		passwordField = new JPasswordField(20);
		final GridBagConstraints gbc_passwordField = new GridBagConstraints();
		gbc_passwordField.fill = GridBagConstraints.BOTH;
		gbc_passwordField.insets = new Insets(5, 0, 0, 0);
		gbc_passwordField.gridx = 0;
		gbc_passwordField.gridy = 1;
		contentPane.add(passwordField, gbc_passwordField);

		final JPanel buttonPane = new JPanel();
		final GridBagConstraints gbc_buttonPane = new GridBagConstraints();
		gbc_buttonPane.insets = new Insets(5, 0, 0, 0);
		gbc_buttonPane.fill = GridBagConstraints.BOTH;
		gbc_buttonPane.gridx = 0;
		gbc_buttonPane.gridy = 2;
		contentPane.add(buttonPane, gbc_buttonPane);
		buttonPane.setLayout(new GridLayout(0, 2, 5, 0));

		final JButton btnOk = new JButton(J18N.tr("OK"));
		buttonPane.add(btnOk);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!__allowed()) {
					GuiUtils.showWarningMessage(AuthenticationAdminDialog.this, J18N.tr("Invalid password"));
					passwordField.selectAll();
					passwordField.requestFocus();
				} else {
					// The update dialog is opened from onClose, once this one is gone.
					dispose(true);
				}
			}
		});

		final JButton btnCancel = new JButton(J18N.tr("Cancel"));
		buttonPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		setDefaultButton(btnOk);
		setCancelButton(btnCancel);

		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Compares the typed text with the stored "PASSWORD" setting, as AuthenticationDialog does.
	 */
	private boolean __allowed() {
		ApplicationSettings settings = ApplicationSettings.getInstance();
		String configPassword = settings.getEncryptedProperty("PASSWORD");
		String enteredPassword = String.valueOf(passwordField.getPassword());
		return Objects.equals(configPassword, enteredPassword);
	}

	@Override
	protected void onClose(Object result) {
		// Only dispose(true) from OK with the right password opens the update dialog.
		if(Boolean.TRUE.equals(result)) {
			final UpdateDialog updateDialog = new UpdateDialog();
			updateDialog.setVisible(true);
		}
	}
}

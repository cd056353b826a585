/*
 * Asks for an unlock password in a modal, always-on-top dialog. OK compares the typed text with
 * the "PASSWORD" value read through ApplicationSettings.getEncryptedProperty. On a match it calls
 * dispose(true); otherwise it shows a warning, selects the text and returns focus so the user can
 * retype. Cancel calls the no-argument dispose(). The title-bar close button is disabled, so the
 * dialog ends only through these button actions. On a locale change the three texts are set again.
 */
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
import java.util.Locale;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

public class AuthenticationDialog extends GuiDialog implements J18N.LocaleChangeListener {
	
	private JPanel contentPane;
	private JPanel panel;
	private JLabel lblMsg;
	private JPasswordField passwordField;
	private JButton btnCancel;
	private JButton btnOk;
	private JPanel buttonPane;

	public AuthenticationDialog() {
		setTitle(Application.APP_NAME);
		setResizable(false);
		setModal(true);
		// Closing from the title bar does nothing, so the only ways out are the OK and Cancel
		// actions.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		setLocationRelativeTo(null);
		
		getContentPane().setLayout(new BorderLayout());
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		getContentPane().add(contentPane, BorderLayout.CENTER);
		
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		panel.setSize(150, 60);
		contentPane.add(panel, BorderLayout.CENTER);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] {0, 0};
		gbl_panel.rowHeights = new int[] {0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		// The three rows (message, password field, buttons) never stretch vertically, and the
		// single column takes all of the width.
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		lblMsg = new JLabel();
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.fill = GridBagConstraints.BOTH;
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		panel.add(lblMsg, gbc_lblNewLabel);
		
		// The 20 is a column count that sets the preferred width of the field, not a length limit
		// on the password.
		passwordField = new JPasswordField(20);
		passwordField.requestFocusInWindow();
		GridBagConstraints gbc_passwordField = new GridBagConstraints();
		gbc_passwordField.fill = GridBagConstraints.BOTH;
		gbc_passwordField.insets = new Insets(5, 0, 0, 0);
		gbc_passwordField.gridx = 0;
		gbc_passwordField.gridy = 1;
		panel.add(passwordField, gbc_passwordField);
		
		buttonPane = new JPanel();
		GridBagConstraints gbc_buttonPane = new GridBagConstraints();
		gbc_buttonPane.insets = new Insets(5, 0, 0, 0);
		gbc_buttonPane.fill = GridBagConstraints.BOTH;
		gbc_buttonPane.gridx = 0;
		gbc_buttonPane.gridy = 2;
		panel.add(buttonPane, gbc_buttonPane);
		// Zero rows with two columns lays OK and Cancel out as equal-width cells with a 5-pixel
		// gap between them.
		buttonPane.setLayout(new GridLayout(0, 2, 5, 0));
		
		btnOk = new JButton();
		buttonPane.add(btnOk);
		
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(!__allowed()) {
					GuiUtils.showWarningMessage(AuthenticationDialog.this, J18N.tr("Invalid password"));
					// Selecting the wrong entry lets the next keystrokes replace it without
					// clearing the field first.
					passwordField.selectAll();
					passwordField.requestFocus();
				} else {
					// Only a matching password reaches dispose(true); Cancel uses the no-argument
					// dispose() instead.
					dispose(true);
				}
			}
		});
		
		btnCancel = new JButton();
		buttonPane.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		setDefaultButton(btnOk);
		setCancelButton(btnCancel);
		
	
		__retranslateUi();
		pack();
	}
	
	private void __retranslateUi() {
		lblMsg.setText(J18N.tr("Enter the unlock password"));
		btnOk.setText(J18N.tr("OK"));
		btnCancel.setText(J18N.tr("Cancel"));
	}
	
	private boolean __allowed() {
		ApplicationSettings settings = ApplicationSettings.getInstance();
		String configPassword = settings.getEncryptedProperty("PASSWORD");
		String enteredPassword = String.valueOf(passwordField.getPassword());
		// Objects.equals tolerates a null setting. getPassword yields a char array, so
		// enteredPassword is never null, and a missing setting therefore matches no input.
		// Example: with the setting "abc", typing "abc" returns true and typing "" returns false.
		return Objects.equals(configPassword, enteredPassword);
	}
	
	public void onLocaleChange(Locale locale) {
		// Only the texts change here; unlike AboutDialog there is no pack() afterwards, so the
		// dialog keeps its current size.
		__retranslateUi();
	}

}

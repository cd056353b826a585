/*
 * Shows a modal dialog that changes the application password kept in the ApplicationSettings
 * singleton. The user enters the old password, a new one and a confirmation. OK first compares the
 * old entry with the value stored under "PASSWORD", then checks that the new entry and the
 * confirmation match, and only then stores the new value and closes the dialog. Enter triggers OK
 * through the root pane's default button, and Escape runs the same listener as Cancel. All visible
 * text is set in __retranslateUi, which then packs the window to fit it.
 */
package br.com.alvonia.tc.server.gui;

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
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * The dialog is modal and not resizable, so its size is fixed by the pack call after the
 * translated text is set.
 */
public class ChangePasswordDialog extends GuiDialog {

    private final JPanel contentPanel = new JPanel();
    private final JLabel lblOldPassword;
    private final JPasswordField pwdOld;
    private final JLabel lblNewPassword;
    private final JPasswordField pwdNew;
    private final JLabel lblConfirmation;
    private final JPasswordField pwdConfirm;
    private final JButton btnOk;
    private final JButton btnCancel;

    /**
     * Builds a two-row grid: row 0 holds the label and field pairs, and row 1 holds the OK and
     * Cancel buttons side by side.
     */
    public ChangePasswordDialog() {
        setResizable(false);
        setModal(true);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        GridBagLayout gbl_contentPanel = new GridBagLayout();
        // The outer grid has one 252 px column. Row 0 is 67 px with weight 1, so it takes any
        // extra height, and row 1 is 19 px for the buttons.
        gbl_contentPanel.columnWidths = new int[]{252, 0};
        gbl_contentPanel.rowHeights = new int[]{67, 19, 0};
        gbl_contentPanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
        gbl_contentPanel.rowWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
        contentPanel.setLayout(gbl_contentPanel);

        JPanel pwdFieldsPanel = new JPanel();
        GridBagConstraints gbc_pwdFieldsPanel = new GridBagConstraints();
        gbc_pwdFieldsPanel.fill = GridBagConstraints.BOTH;
        gbc_pwdFieldsPanel.insets = new Insets(0, 0, 5, 0);
        gbc_pwdFieldsPanel.gridx = 0;
        gbc_pwdFieldsPanel.gridy = 0;
        contentPanel.add(pwdFieldsPanel, gbc_pwdFieldsPanel);
        GridBagLayout gbl_pwdFieldsPanel = new GridBagLayout();
        gbl_pwdFieldsPanel.columnWidths = new int[]{0, 0, 0};
        gbl_pwdFieldsPanel.rowHeights = new int[]{0, 0, 0, 0};
        // Column 1 has weight 1, so the password fields take the extra width while the labels in
        // column 0 keep their preferred width.
        gbl_pwdFieldsPanel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
        gbl_pwdFieldsPanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
        pwdFieldsPanel.setLayout(gbl_pwdFieldsPanel);

        lblOldPassword = new JLabel();
        GridBagConstraints gbc_lblOldPassword = new GridBagConstraints();
        gbc_lblOldPassword.anchor = GridBagConstraints.WEST;
        gbc_lblOldPassword.gridx = 0;
        gbc_lblOldPassword.gridy = 0;
        pwdFieldsPanel.add(lblOldPassword, gbc_lblOldPassword);

        // The argument 15 sets the field's preferred width in columns, not a limit on password
        // length.
        pwdOld = new JPasswordField(15);
        GridBagConstraints gbc_pwdOld = new GridBagConstraints();
        gbc_pwdOld.fill = GridBagConstraints.HORIZONTAL;
        gbc_pwdOld.insets = new Insets(0, 5, 0, 0);
        gbc_pwdOld.gridx = 1;
        gbc_pwdOld.gridy = 0;
        pwdFieldsPanel.add(pwdOld, gbc_pwdOld);

        lblNewPassword = new JLabel();
        GridBagConstraints gbc_lblNewPassword = new GridBagConstraints();
        gbc_lblNewPassword.anchor = GridBagConstraints.WEST;
        // Rows 1 and 2 get a 5 px top inset to space the rows; row 0 has none because it starts
        // the panel.
        gbc_lblNewPassword.insets = new Insets(5, 0, 0, 0);
        gbc_lblNewPassword.gridx = 0;
        gbc_lblNewPassword.gridy = 1;
        pwdFieldsPanel.add(lblNewPassword, gbc_lblNewPassword);

        pwdNew = new JPasswordField(15);
        GridBagConstraints gbc_pwdNew = new GridBagConstraints();
        gbc_pwdNew.fill = GridBagConstraints.HORIZONTAL;
        gbc_pwdNew.insets = new Insets(5, 5, 0, 0);
        gbc_pwdNew.gridx = 1;
        gbc_pwdNew.gridy = 1;
        pwdFieldsPanel.add(pwdNew, gbc_pwdNew);

        lblConfirmation = new JLabel();
        GridBagConstraints gbc_lblConfirmation = new GridBagConstraints();
        gbc_lblConfirmation.anchor = GridBagConstraints.WEST;
        gbc_lblConfirmation.insets = new Insets(5, 0, 0, 0);
        gbc_lblConfirmation.gridx = 0;
        gbc_lblConfirmation.gridy = 2;
        pwdFieldsPanel.add(lblConfirmation, gbc_lblConfirmation);

        pwdConfirm = new JPasswordField(15);
        GridBagConstraints gbc_pwdConfirm = new GridBagConstraints();
        gbc_pwdConfirm.insets = new Insets(5, 5, 0, 0);
        gbc_pwdConfirm.fill = GridBagConstraints.HORIZONTAL;
        gbc_pwdConfirm.gridx = 1;
        gbc_pwdConfirm.gridy = 2;
        pwdFieldsPanel.add(pwdConfirm, gbc_pwdConfirm);

        JPanel panel_1 = new JPanel();
        GridBagConstraints gbc_panel_1 = new GridBagConstraints();
        gbc_panel_1.fill = GridBagConstraints.BOTH;
        gbc_panel_1.gridx = 0;
        gbc_panel_1.gridy = 1;
        contentPanel.add(panel_1, gbc_panel_1);
        // With zero rows and two columns, GridLayout adds rows as needed, gives OK and Cancel
        // equal widths, and puts a 5 px gap between them.
        panel_1.setLayout(new GridLayout(0, 2, 5, 0));

        btnOk = new JButton();
        panel_1.add(btnOk);

        btnCancel = new JButton();
        panel_1.add(btnCancel);

        ActionListener okListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                __changePassword();
            }
        };
        // One listener instance serves both the Cancel button and the Escape key, so both close
        // the dialog the same way.
        ActionListener cancelListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };

        btnCancel.addActionListener(cancelListener);
        btnOk.addActionListener(okListener);

        getRootPane().setDefaultButton(btnOk);
        getRootPane().registerKeyboardAction(cancelListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Runs last because it sets the label text and then calls pack(), and the preferred sizes
        // depend on that text.
        __retranslateUi();
    }

    private void __retranslateUi() {
        // The colon is added outside J18N.tr, so the translation key is the bare phrase without
        // punctuation.
        lblOldPassword.setText(J18N.tr("Old Password") + ":");
        lblNewPassword.setText(J18N.tr("New Password") + ":");
        lblConfirmation.setText(J18N.tr("Confirmation") + ":");
        btnOk.setText(J18N.tr("OK"));
        btnCancel.setText(J18N.tr("Cancel"));
        pack();
    }

    /**
     * Reads the new and confirmation fields before validating. Each failed check shows a warning
     * and returns, which leaves the dialog open with its entries in place.
     */
    private void __changePassword() {
        char[] passwordNew = pwdNew.getPassword();
        char[] passwordConfirmation = pwdConfirm.getPassword();

        // The old password is checked first, so a wrong old password reports "Invalid password"
        // even when the new entries also differ.
        if (!__isPasswordValid(pwdOld.getPassword())) {
            GuiUtils.showWarningMessage(this, J18N.tr("Invalid password"));
            return;
        }

        // Arrays.equals compares the two arrays element by element. Two empty fields compare
        // equal, so this check alone does not reject an empty new password.
        if (!Arrays.equals(passwordNew, passwordConfirmation)) {
            GuiUtils.showWarningMessage(this, J18N.tr("Entered passwords do not match"));
            return;
        }

        ApplicationSettings settings = ApplicationSettings.getInstance();
        // Uses the same "PASSWORD" key that __isPasswordValid reads, so the next change must give
        // this value as the old password.
        settings.setEncryptedProperty("PASSWORD", passwordNew);
        GuiUtils.showInfoMessage(this, J18N.tr("Password successfully changed"));
        dispose(true);
    }

    /**
     * Converts the typed characters to a String and compares it with the stored value using
     * Objects.equals. String.valueOf on an array never returns null, so if the stored value is
     * null the check fails. For example, a stored "abc" and a typed {'a','b','c'} are equal.
     */
    private boolean __isPasswordValid(char[] password) {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        return Objects.equals(settings.getEncryptedProperty("PASSWORD"), String.valueOf(password));
    }
}

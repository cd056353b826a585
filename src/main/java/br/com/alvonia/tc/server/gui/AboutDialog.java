/*
 * Builds a fixed-size About window showing the application icon beside a read-only text area. The
 * text area lists the name, version, application and working directories, user and operating
 * system. Every visible text is set in __retranslateUi, which the constructor calls once and
 * retranslateUi exposes so the texts can be rebuilt later. The OK button, Enter and Escape all
 * dispose the dialog.
 */
package br.com.alvonia.tc.server.gui;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.gui.util.GuiDialog;
import br.com.alvonia.tc.server.util.Environment;
import br.com.alvonia.tc.server.util.Resources;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends GuiDialog {
	private final JPanel contentPanel = new JPanel();
	private final JLabel label;
	private final ImageIcon image;
	private final JButton okButton;
	private final JTextArea textArea;
	private final JScrollPane scrollPane;

	public AboutDialog() {
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		image = Resources.getImageIcon("/res/app-icon.png");
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		// Column 0 is held at 164 pixels for the icon, and only column 1 has weight 1.0, so any
		// extra width goes to the text area.
		gbl_contentPanel.columnWidths = new int[] { 164, 0, 0 };
		// Row 0 has a minimum height of 183 pixels; both rows have weight 1.0, so extra height is
		// split between them.
		gbl_contentPanel.rowHeights = new int[] { 183, 0, 0 };
		gbl_contentPanel.columnWeights = new double[] { 0.0,1.0, Double.MIN_VALUE };
		gbl_contentPanel.rowWeights = new double[] { 1.0,1.0, Double.MIN_VALUE };
		contentPanel.setLayout(gbl_contentPanel);

		getContentPane().add(contentPanel, BorderLayout.CENTER);
		label = new JLabel("", image, SwingConstants.CENTER);
		label.setBorder(null);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		label.setVerticalTextPosition(SwingConstants.BOTTOM);
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.fill = GridBagConstraints.BOTH;
		gbc_label.gridx = 0;
		gbc_label.gridy = 0;
		contentPanel.add(label, gbc_label);
		scrollPane = new JScrollPane();
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 5, 0, 0);
		gbc_scrollPane.fill = GridBagConstraints.BOTH;
		gbc_scrollPane.gridx = 1;
		gbc_scrollPane.gridy = 0;
		contentPanel.add(scrollPane, gbc_scrollPane);
		textArea = new JTextArea();
		textArea.setMargin(new Insets(5,5,5,5));
		textArea.setEditable(false);
		scrollPane.setViewportView(textArea);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			okButton = new JButton();
			okButton.setHorizontalAlignment(SwingConstants.RIGHT);
			ActionListener closeListener;
			// The listener is kept in closeListener so that the Escape binding below can reuse the
			// same dispose action.
			okButton.addActionListener(closeListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AboutDialog.this.dispose();
				}
			});
			buttonPane.add(okButton);
			// Enter presses OK whichever child has focus.
			getRootPane().setDefaultButton(okButton);
			// Escape closes the dialog whenever it is the focused window, even if OK does not have
			// focus.
			getRootPane().registerKeyboardAction(closeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
		// All texts, and the pack() that sizes the dialog to fit them, are applied here, after the
		// components exist.
		__retranslateUi();
	}
	
	private void __retranslateUi() {
		setTitle(Application.APP_NAME);
		// Six placeholders filled in order; the operating system line is built separately as "name
		// - version (arch)".
		textArea.setText(J18N.tr("%s\nVersion: %s\nApplication directory: %s\nCurrent working directory: %s\nCurrent user: %s\nOperating system: %s",
				Application.APP_NAME,
				Application.VERSION,
				Application.APP_DIR.getAbsolutePath(),
				Application.CWD.getAbsolutePath(),
				Environment.USER_NAME,
				String.format("%s - %s (%s)", Environment.OS_NAME, Environment.OS_VERSION, Environment.OS_ARCH)));
		okButton.setText(J18N.tr("OK"));
		// The dialog is not resizable, so this pack() is what fits it to the new text length, for
		// example a longer translation.
		pack();
	}
	
	/**
	 * The class does not listen for locale changes itself, so a caller must call this after
	 * switching language.
	 */
	public void retranslateUi() {
		__retranslateUi();
	}
}

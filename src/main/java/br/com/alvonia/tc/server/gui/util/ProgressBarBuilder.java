package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.Application;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.EmptyBorder;

/**
 * Builds the small "please wait" window shown while products are loaded or filtered. The callers
 * show and hide it themselves.
 */
public class ProgressBarBuilder {

    /**
     * No instances; the class only offers the static build method.
     */
    private ProgressBarBuilder() {
    }

    /**
     * Returns a hidden, modeless dialog with the message above an indeterminate progress bar,
     * centred on the parent (on the screen if the parent is null). It cannot be closed by the
     * user; it goes away when the caller hides it.
     */
    public static JDialog build(Frame parent, String message) {
        // Modeless, so setVisible(true) returns at once and the caller's thread keeps running its
        // work.
        final JDialog dialog = new JDialog(parent, Application.APP_NAME, false);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.setResizable(false);

        final JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(message + "..."), BorderLayout.NORTH);

        final JProgressBar progressBar = new JProgressBar();
        // An indeterminate bar needs no progress value from the caller.
        progressBar.setIndeterminate(true);
        panel.add(progressBar, BorderLayout.CENTER);

        dialog.getContentPane().add(panel);
        // Packing first gives the dialog its final size, so setLocationRelativeTo centres the real
        // window.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        return dialog;
    }
}

/*
 * Opens a modal grid of color buttons and returns the color the user picks. showDialog creates a
 * chooser instance that holds the current result, starting with the initial color. Each color
 * button's listener writes its color into that instance and disposes the dialog. setVisible(true)
 * blocks until the dialog is disposed, so the value read after it is final. Cancel, Escape and
 * closing the window dispose without writing, so the initial color comes back.
 */
package br.com.alvonia.tc.server.gui.util;

import br.com.alvonia.tc.server.util.NamedColor;
import br.org.mivenia.j18n.J18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog that lets the user pick one of the NamedColors a terminal can show.
 */
public class NamedColorChooser {

    /**
     * The only state shared between showDialog and its anonymous listeners.
     */
    private NamedColor selectedColor;

    private NamedColorChooser(NamedColor initialColor) {
        this.selectedColor = initialColor;
    }

    /**
     * Shows one button per color and waits until the user clicks one. Cancel, Escape or closing
     * the window return the initial color.
     *
     * @param initialColor     the current color; its button has the focus
     * @param allowTransparent whether TRANSPARENT is offered
     */
    public static NamedColor showDialog(NamedColor initialColor, boolean allowTransparent) {
        final NamedColorChooser chooser = new NamedColorChooser(initialColor);
        // With a null owner the dialog is ownerless; the true flag makes it modal, so setVisible
        // blocks.
        final JDialog dialog = new JDialog((Frame) null, J18N.tr("Choose a color"), true);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.setResizable(false);

        // Zero rows means as many rows as needed, four buttons each; 10 offered colors give 3
        // rows.
        final JPanel colorPanel = new JPanel(new GridLayout(0, 4, 5, 5));
        colorPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        JButton initialButton = null;
        for (final NamedColor color : NamedColor.values()) {
            // When TRANSPARENT is skipped and is also the initial color, no button matches it and
            // initialButton stays null.
            if ((color == NamedColor.TRANSPARENT) && !allowTransparent) {
                continue;
            }

            final JButton button = new JButton();
            ButtonRenderer.showColor(button, color);
            button.setHorizontalAlignment(SwingConstants.LEFT);
            button.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    chooser.selectedColor = color;
                    dialog.dispose();
                }
            });
            colorPanel.add(button);

            // Enum constants are compared by identity; a null initial color matches no button.
            if (color == initialColor) {
                initialButton = button;
            }
        }

        final JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        final JButton btnCancel = new JButton(J18N.tr("Cancel"));
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonPane.add(btnCancel);
        // Registered on the root pane for the whole focused window, so Escape works whichever
        // button has the focus.
        dialog.getRootPane().registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(colorPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(null);

        // With the initial color's button as default, Enter confirms the current color.
        if (initialButton != null) {
            dialog.getRootPane().setDefaultButton(initialButton);
            final JButton focusButton = initialButton;
            dialog.addWindowListener(new WindowAdapter() {

                @Override
                public void windowOpened(WindowEvent e) {
                    // Focus can only move once the window is shown, so the request waits for
                    // windowOpened.
                    focusButton.requestFocusInWindow();
                }
            });
        }

        // Modal: returns once a color was clicked or the dialog was closed.
        dialog.setVisible(true);
        // Holds the clicked color, or else the initial color, which may be null.
        return chooser.selectedColor;
    }
}

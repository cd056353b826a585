package br.com.alvonia.tc.server.gui.util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Builds a text field that accepts only typed digits and can cap its length, and routes every
 * document change to an onChange hook.
 */
public class IntTextField extends TextField {

    /**
     * -1 means no length limit, as the check in onKey skips the cap when getMaxLength is -1.
     */
    private static final int DEFAULT_MAX_LENGTH = -1;

    private final int maxLength;

    @Override
    protected void onChange() {
    }

    /**
     * All three document events call onChange, so insertions, removals and attribute changes reach
     * the same hook.
     */
    private void registerChangeListener() {
        getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                onChange();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                onChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onChange();
            }
        });
    }

    public IntTextField() {
        this(DEFAULT_MAX_LENGTH);
    }

    public IntTextField(int maxLength) {
        this.maxLength = maxLength;

        addKeyListener(new KeyAdapter() {

            @Override
            public void keyTyped(KeyEvent evt) {
                onKey(evt);
            }
        });

        registerChangeListener();
    }

    private void onKey(KeyEvent evt) {
        String chars = "0987654321";

        // Discards any typed character that is not one of the ten ASCII digits, so minus signs and
        // decimal points are rejected too.
        if (!chars.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }

        // Example with maxLength 4: with text "1234", typing '5' is discarded and the text is
        // reset to its first four characters; a limit of 0 rejects every key and clears the field.
        if (getText().length() >= getMaxLength() && getMaxLength() != -1) {
            evt.consume();
            setText(getText().substring(0, getMaxLength()));
        }
    }

    public final int getMaxLength() {
        return maxLength;
    }
}

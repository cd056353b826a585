/*
 * Password field that reports every insert, removal and attribute change of its document through
 * the overridable onChange hook. Each constructor lets the superclass build the document first and
 * then attaches a single listener to it.
 */
package br.com.alvonia.tc.server.gui.util;

import javax.swing.JPasswordField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * JPasswordField que notifica cada alteração do conteúdo através de onChange()
 */

public class PasswordField extends JPasswordField {

    /**
     * Listens only to the document present at construction; a document installed later through
     * setDocument does not trigger onChange.
     */
    private void __registerChangeListener() {
        getDocument().addDocumentListener(new DocumentListener() {

            public void removeUpdate(DocumentEvent e) {
                onChange();
            }

            public void insertUpdate(DocumentEvent e) {
                onChange();
            }

            public void changedUpdate(DocumentEvent e) {
                onChange();
            }
        });
    }

    public PasswordField() {
        super();
        __registerChangeListener();
    }

    public PasswordField(Document doc, String txt, int columns) {
        super(doc, txt, columns);
        __registerChangeListener();
    }

    public PasswordField(int columns) {
        super(columns);
        __registerChangeListener();
    }

    public PasswordField(String text, int columns) {
        super(text, columns);
        __registerChangeListener();
    }

    public PasswordField(String text) {
        super(text);
        __registerChangeListener();
    }

    /**
     * Called directly from the document listener once per change event; the default does nothing,
     * so subclasses override it.
     */
    protected void onChange() {
    }
}

package br.com.alvonia.tc.server.gui.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for text fields that holds at most a given number of characters; text typed, pasted or
 * set beyond the limit is cut off.
 */
public class JTextFieldLimit extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int limit;

    public JTextFieldLimit(int limit) {
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }

        // Only the part that still fits is inserted, so setText with a longer value keeps its
        // first characters.
        int free = limit - getLength();
        // Also covers a limit of zero or less. The input is dropped silently, with no exception.
        if (free <= 0) {
            return;
        }
        // Example: limit 5, length 3, inserting "abcd" inserts only "ab".
        if (str.length() > free) {
            str = str.substring(0, free);
        }

        super.insertString(offset, str, attr);
    }
}

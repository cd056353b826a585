/*
 * Checked exception for a buffer that ends before a command is fully parsed.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class IncompleteCommandException extends Exception {
    IncompleteCommandException() {
    }

    IncompleteCommandException(final Throwable ex) {
        super(ex);

    }
}

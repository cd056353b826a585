/*
 * Checked exception with a public no-argument constructor and a cause-wrapping package-private
 * one.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class InvalidCommandBufferData extends Exception {
    public InvalidCommandBufferData() {
    }

    InvalidCommandBufferData(final Throwable ex) {
        super(ex);

    }
}

/*
 * Same #live tag as Live, but with a trailing NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class LiveN extends AbstractEmptyCommand {

    public LiveN() {
        super("#live\0");
    }
}

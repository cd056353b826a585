/*
 * Defines the "#live?" query command, which carries only its id and no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * Live? command.
 *
 */
public class LiveQ extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    /** Constructor */
    public LiveQ() {
        super("#live?");
    }
}

/*
 * Parameterless command whose serialized form is just the id #alwayslive.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class AlwaysLive extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public AlwaysLive() {
        super("#alwayslive");
    }
}

package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * OK command.
 *
 */
public class Ok extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;
    
    /** Constructor */
    public Ok() {
        // Empty acknowledgement with no payload.
        super("#ok");
    }
}

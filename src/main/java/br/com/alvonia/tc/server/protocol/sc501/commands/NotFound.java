package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * NFound command.
 *
 */
public class NotFound extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;
    
    /** Constructor */
    public NotFound() {
        // Empty reply with no payload.
        super("#nfound");
    }
}

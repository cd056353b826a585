/*
 * Payload-free command; serializes as its id bytes alone.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class AlwaysLive extends AbstractEmptyCommand {

    public AlwaysLive() {
        super("#alwayslive");
    }
    
}

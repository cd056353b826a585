/*
 * Payload-free command; serializes as its id bytes alone.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class CheckLive extends AbstractEmptyCommand {

    public CheckLive() {
        super("#checklive");
    }
    
}

/*
 * Payload-free reply; its id ends in a NUL character, serialized too.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class CheckLiveOk extends AbstractEmptyCommand {

    public CheckLiveOk() {
        super("#checklive_ok\0");
    }
    
}

/*
 * Payload-free reply; its id ends in a NUL character, serialized too.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class AlwaysLiveOk extends AbstractEmptyCommand {

    public AlwaysLiveOk() {
        super("#alwayslive_ok\0");
    }
    
}

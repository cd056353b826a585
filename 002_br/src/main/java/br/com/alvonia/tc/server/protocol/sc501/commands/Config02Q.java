/*
 * Payload-free query; its id ends in a NUL character, serialized too.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class Config02Q extends AbstractEmptyCommand {

    public Config02Q() {
        super("#config02?\0");
    }
    
}

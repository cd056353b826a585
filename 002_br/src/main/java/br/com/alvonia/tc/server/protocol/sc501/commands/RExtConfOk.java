/*
 * Defines the payload-free "#rextconf_ok" acknowledgement, whose tag ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RExtConfOk extends AbstractEmptyCommand {

    public RExtConfOk() {
        super("#rextconf_ok\0");
    }
}

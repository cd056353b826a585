/*
 * Defines the payload-free "#rwlanconfig_ok" acknowledgement, whose tag ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RWlanConfigOk extends AbstractEmptyCommand {

    public RWlanConfigOk() {
        super("#rwlanconfig_ok\0");
    }
}

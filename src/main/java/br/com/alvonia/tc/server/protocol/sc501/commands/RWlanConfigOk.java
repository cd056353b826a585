/*
 * Defines the "#rwlanconfig_ok" reply on AbstractEmptyCommand; its id ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RWlanConfigOk extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public RWlanConfigOk() {
        super("#rwlanconfig_ok\0");
    }

}

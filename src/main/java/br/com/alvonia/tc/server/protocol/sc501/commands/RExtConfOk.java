/*
 * Defines the "#rextconf_ok" reply on AbstractEmptyCommand; its id ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RExtConfOk extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RExtConfOk() {
        super("#rextconf_ok\000");
    }
}

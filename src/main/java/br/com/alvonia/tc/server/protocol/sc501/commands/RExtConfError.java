/*
 * Defines the "#rextconf_error" reply on AbstractEmptyCommand; its id ends in a NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RExtConfError extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RExtConfError() {
        super("#rextconf_error\0");
    }
}

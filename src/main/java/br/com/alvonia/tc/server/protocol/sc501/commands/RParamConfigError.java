/*
 * Defines the "#rparamconfig_error" reply on AbstractEmptyCommand; its id string carries a
 * trailing NUL character.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class RParamConfigError extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RParamConfigError() {
        super("#rparamconfig_error\0");
    }
}

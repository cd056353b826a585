package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * Error reply class; its id string is "#rupdconfig_error" with a NUL.
 */
public class RUpdConfigError extends AbstractEmptyCommand {
    private static final long serialVersionUID = 1L;

    public RUpdConfigError() {
        super("#rupdconfig_error\0");
    }
}

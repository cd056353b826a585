package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * Query for the Config02 settings; the ID carries a trailing NUL byte.
 */
public class Config02Q extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public Config02Q() {
        super("#config02?\0");
    }
}

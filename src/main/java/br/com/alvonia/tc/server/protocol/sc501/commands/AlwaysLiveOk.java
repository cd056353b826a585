/*
 * Id-only command; its id ends in a NUL character, which is serialized too.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class AlwaysLiveOk extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public AlwaysLiveOk() {
        super("#alwayslive_ok\0");
    }
}

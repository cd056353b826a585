/*
 * Id-only command; the trailing NUL in its id is serialized too.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class CheckLiveOk extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public CheckLiveOk() {
        super("#checklive_ok\0");
    }
}

/*
 * Id-only command, serialized as #checklive with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class CheckLive extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public CheckLive() {
        super("#checklive");
    }
}

/*
 * Id-only command, serialized as #update2533 with an empty payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class CMD_Upd_2533 extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public CMD_Upd_2533() {
        super("#update2533");
    }
}

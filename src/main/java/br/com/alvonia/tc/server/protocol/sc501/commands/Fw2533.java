/*
 * Id-only command, serialized as #fw2533 with no payload.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

public class Fw2533 extends AbstractEmptyCommand {

    private static final long serialVersionUID = 1L;

    public Fw2533() {
        super("#fw2533");
    }
}

/*
 * Response with Id 0x1e, built through VoidCommand from the Id alone.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvAlwaysLive extends VoidCommand implements Tc504Command.Tc504Response {

    public RIDvAlwaysLive() {
        super((short) 0x1e);
    }

}

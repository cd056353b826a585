/*
 * A live response made of its id alone, built through VoidCommand.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvLive extends VoidCommand implements Tc504Command.Tc504Response {

    public RIDvLive() {
        super(Sc504CommDefs.R_ID_V_LIVE);
    }

}

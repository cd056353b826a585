/*
 * Frame response built through VoidCommand's id-only constructor, with no data of its own.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvShowFrame extends VoidCommand implements Tc504Command.Tc504Response {

    public RIDvShowFrame() {
        super(Sc504CommDefs.R_ID_V_SHOW_FRAME);
    }

}

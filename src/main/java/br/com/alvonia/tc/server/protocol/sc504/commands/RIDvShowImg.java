/*
 * Image response whose only constructor always sends the int value 1.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvShowImg extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvShowImg() {
        super(Sc504CommDefs.R_ID_V_SHOW_IMG, 1);
    }

}

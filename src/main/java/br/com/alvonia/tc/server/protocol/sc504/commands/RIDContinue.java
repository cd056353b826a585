/*
 * Response with Id 0x16, built through VoidCommand from the Id alone.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDContinue extends VoidCommand implements Tc504Command.Tc504Response {

    public RIDContinue() {
        super((short) 0x16);
    }

}

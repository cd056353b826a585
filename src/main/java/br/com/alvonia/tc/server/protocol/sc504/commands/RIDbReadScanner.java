/*
 * Response with Id 0x5a, built through VoidCommand from the Id alone.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDbReadScanner extends VoidCommand implements Tc504Command.Tc504Response {

    public RIDbReadScanner() {
        super((short) 0x5a);
    }

}

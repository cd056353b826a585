/*
 * Request with Id 0x13, built through VoidCommand from the Id alone.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class IDwGetIdentify extends VoidCommand implements Tc504Command.Tc504Request {

    public IDwGetIdentify() {
        super((short) 0x13);
    }
}

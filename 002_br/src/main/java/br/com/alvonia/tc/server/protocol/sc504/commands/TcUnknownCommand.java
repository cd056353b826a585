/*
 * Holds an arbitrary command id and payload unchanged, marked as a Tc504Request.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class TcUnknownCommand extends Tc504Command implements Tc504Command.Tc504Request {

    public TcUnknownCommand(short id, byte[] data) {
        super(id, data);
    }

}

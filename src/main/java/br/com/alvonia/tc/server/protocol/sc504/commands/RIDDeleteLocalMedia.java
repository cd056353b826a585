/*
 * Response with Id 0xb9 whose dword is 1 when built with success true, and 0 otherwise.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDDeleteLocalMedia extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDDeleteLocalMedia(boolean success) {
        super((short) 0xb9, (success ? 1 : 0));
    }

    public RIDDeleteLocalMedia(byte[] data) {
        super((short) 0xb9, data);
    }

}

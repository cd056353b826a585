/*
 * Response with Id 0xa7 whose dword is 1 when built with success true, and 0 otherwise.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDShowLocalMedia extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDShowLocalMedia(boolean success) {
        super((short) 0xa7, (success ? 1 : 0));
    }

    public RIDShowLocalMedia(byte[] data) {
        super((short) 0xa7, data);
    }

}

/*
 * Response with Id 0xad whose dword is 1 or 0 from the boolean constructor. isSuccess accepts
 * exactly 1, so any other value fails.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDSetAudio extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDSetAudio(boolean success) {
        super((short) 0xad, success ? 1 : 0);
    }

    public RIDSetAudio(byte[] data) {
        super((short) 0xad, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }
}

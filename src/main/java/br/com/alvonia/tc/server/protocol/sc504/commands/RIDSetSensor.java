/*
 * Response with Id 0xa9 whose dword is 1 or 0 from the boolean constructor. isSuccess accepts
 * exactly 1, so any other value fails.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDSetSensor extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDSetSensor(boolean success) {
        super((short) 0xa9, success ? 1 : 0);
    }

    public RIDSetSensor(byte[] data) {
        super((short) 0xa9, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }
}

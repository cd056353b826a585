/*
 * Response with Id 0x22 whose dword reports success. The boolean constructor stores 1 or 0, and
 * isSuccess is true only for exactly 1.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvDispClear extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvDispClear(boolean value) {
        super((short) 0x22, (value ? 1 : 0));
    }

    public RIDvDispClear(byte[] data) {
        super((short) 0x22, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

    @Override
    public String toString() {
        return String.format("%s (Success: %s)", getClass().getSimpleName(), isSuccess());
    }
}

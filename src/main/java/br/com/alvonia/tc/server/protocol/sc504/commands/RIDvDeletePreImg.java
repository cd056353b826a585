/*
 * Response with Id 0x68 whose dword reports success. The boolean constructor encodes true as 1 and
 * false as 0, and isSuccess holds only for exactly 1.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvDeletePreImg extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvDeletePreImg(boolean success) {
        super((short) 0x68, (success ? 1 : 0));
    }

    public RIDvDeletePreImg(byte[] data) {
        super((short) 0x68, data);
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

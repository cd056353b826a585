/*
 * Response with Id 0x2c whose dword reports success. The boolean constructor stores 1 or 0, and
 * isSuccess is true only for exactly 1, so a dword of 2 reads as failure.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDGoADV extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDGoADV(boolean success) {
        super((short) 0x2c, (success ? 1 : 0));
    }

    public RIDGoADV(byte[] data) {
        super((short) 0x2c, data);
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

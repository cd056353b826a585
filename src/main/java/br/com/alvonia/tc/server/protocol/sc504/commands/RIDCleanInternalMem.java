/*
 * Response with Id 0xbb whose dword reports success. The boolean constructor encodes true as 1 and
 * false as 0, and isSuccess holds only for exactly 1.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDCleanInternalMem extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDCleanInternalMem(boolean value) {
        super((short) 0xbb, value ? 1 : 0);
    }

    public RIDCleanInternalMem(byte[] data) {
        super((short) 0xbb, data);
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

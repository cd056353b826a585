/*
 * Response with Id 0x78 whose dword is 1 or 0 from the boolean constructor. isSuccess accepts
 * exactly 1, so any other value fails.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDReloadPreImg extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDReloadPreImg(boolean success) {
        super((short) 0x78, (success ? 1 : 0));
    }

    public RIDReloadPreImg(byte[] data) {
        super((short) 0x78, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }
}

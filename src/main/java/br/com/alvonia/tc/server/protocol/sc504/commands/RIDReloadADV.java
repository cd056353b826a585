/*
 * Response with Id 0x76 whose dword is 1 or 0 from the boolean constructor. isSuccess accepts
 * exactly 1, so any other value fails.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDReloadADV extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDReloadADV(boolean success) {
        super((short) 0x76, (success ? 1 : 0));
    }

    public RIDReloadADV(byte[] data) {
        super((short) 0x76, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }
}

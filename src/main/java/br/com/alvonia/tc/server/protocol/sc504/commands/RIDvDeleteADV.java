package br.com.alvonia.tc.server.protocol.sc504.commands;

/**
 * Reply to deleting an advertisement (Id 0x66); the dword is 1 on success, 0 otherwise.
 */
public class RIDvDeleteADV extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvDeleteADV(boolean success) {
        super((short) 0x66, (success ? 1 : 0));
    }

    public RIDvDeleteADV(byte[] data) {
        super((short) 0x66, data);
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

package br.com.alvonia.tc.server.protocol.sc504.commands;

/**
 * Reply to stopping the advertisement (Id 0x2e); success is the dword value exactly 1.
 */
public class RIDStopADV extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDStopADV(boolean success) {
        super((short) 0x2e, (success ? 1 : 0));
    }

    public RIDStopADV(byte[] data) {
        super((short) 0x2e, data);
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

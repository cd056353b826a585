package br.com.alvonia.tc.server.protocol.sc504.commands;

/**
 * Reply to a restart (Id 0x7a); success is the dword value exactly 1.
 */
public class RIDRestart extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDRestart(boolean success) {
        super((short) 0x7a, (success ? 1 : 0));
    }

    public RIDRestart(byte[] data) {
        super((short) 0x7a, data);
    }

    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }
}

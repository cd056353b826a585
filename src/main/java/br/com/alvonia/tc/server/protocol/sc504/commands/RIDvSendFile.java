/*
 * File send response that holds an int result through DwordCommand; true is sent as 1 and false as
 * 0.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

public class RIDvSendFile extends DwordCommand implements Tc504Command.Tc504Response {

    public RIDvSendFile(boolean success) {
        super(Sc504CommDefs.R_ID_V_SEND_FILE, (success ? 1 : 0));
    }

    public RIDvSendFile(byte[] data) {
        super(Sc504CommDefs.R_ID_V_SEND_FILE, data);
    }

    /**
     * Only the exact value 1 counts as success; 0, 2 or -1 all read as failure.
     */
    @Override
    public boolean isSuccess() {
        return getIntValue() == 1;
    }

    @Override
    public String toString() {
        return String.format("%s (Success: %s)",
                getClass().getSimpleName(),
                isSuccess());
    }
}

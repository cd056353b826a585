/*
 * Sends "#restartsoft" with a four-byte payload: a reset code, given by the caller or taken from a
 * built-in default, written as a big-endian int.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class RestartSoft extends AbstractSc501Command {

    private final int resetCode;

    public RestartSoft() {
        super("#restartsoft");

        this.resetCode = 0xA5CC5A33; // default reset code.
    }

    public RestartSoft(int resetCode) {
        super("#restartsoft");

        this.resetCode = resetCode;
    }

    public final int getResetCode() {
        return this.resetCode;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        // Big-endian order puts the most significant byte first, so the default code goes out as
        // the bytes A5 CC 5A 33.
        buff.putInt(this.getResetCode(), ByteOrder.BIG_ENDIAN);

        return buff.readBytes();
    }
}

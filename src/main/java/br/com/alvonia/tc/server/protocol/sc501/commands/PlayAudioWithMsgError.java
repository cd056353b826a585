/*
 * Builds the "#playaudiowithmessage_error" command; its payload is the short index written through
 * DataBuffer.putShort, then a single zero byte, returned as a byte array.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class PlayAudioWithMsgError extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private short index;


    public PlayAudioWithMsgError() {
        super("#playaudiowithmessage_error");
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        buffer.putShort(index);
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }
}

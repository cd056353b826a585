/*
 * Carries the GIF success reply: a status short followed by one trailing byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class GifOk extends AbstractSc501Command {
    private final short status;

    public GifOk(final short status) {
        super("#gif_ok");
        this.status = status;
    }

    /**
     * Reads the status in DataBuffer's default byte order and skips the trailing byte, the same
     * layout getSerializedPayload writes.
     */
    public GifOk(final DataBuffer buffer) {
        this((short) buffer.readShort());
        buffer.readByte();
    }

    public final short getStatus() {
        return status;
    }

    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer buffer = new DataBuffer();

        buffer.putShort(status);
        buffer.put((byte) 0x00);

        return buffer.readBytes();
    }

    @Override
    public String toString() {
        return String.format("%s {status: %X}", super.toString(), getStatus());
    }
}

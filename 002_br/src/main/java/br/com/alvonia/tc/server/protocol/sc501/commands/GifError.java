/*
 * Carries the GIF error reply, whose status is optional. A leading zero byte means there is no
 * status. Otherwise two little-endian status bytes and one trailing byte follow.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class GifError extends AbstractSc501Command {
    private final Short status;

    /**
     * A null status is allowed and is written as a single 0x00 byte.
     */
    public GifError(final Short status) {
        super("#gif_error");
        this.status = status;
    }

    public GifError(final DataBuffer buffer) {
        super("#gif_error");

        // Example: bytes 34 12 00 decode to status 0x1234, while a first byte of 00 stops the read
        // after one byte; a status whose low byte is zero also begins with 00 when written.
        final byte b1 = buffer.readByte();

        if (b1 == 0) {
            this.status = null;
        } else {
            final byte b2 = buffer.readByte();
            buffer.readByte();

            final DataBuffer tmpBuffer = new DataBuffer();
            tmpBuffer.put(b1).put(b2);
            this.status = tmpBuffer.readShort(ByteOrder.LITTLE_ENDIAN);
        }
    }

    public final Short getStatus() {
        return status;
    }

    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer buffer = new DataBuffer();

        if (status == null) {
            buffer.put((byte) 0x00);
        } else {
            final short value = getStatus();

            // Writes the short low byte first, matching the little-endian decoding.
            buffer.put((byte) (value & 0xFF)).put((byte) ((value >> 8) & 0xFF));
            buffer.put((byte) 0x00);
        }

        return buffer.readBytes();
    }

    @Override
    public String toString() {
        // A null status prints as 00.
        return String.format("%s {status: %02X}",
                super.toString(), (getStatus() != null) ? getStatus() : (short) 0x00);
    }
}

/*
 * Holds the image acknowledgement: an index short followed by one trailing byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class ImageOk extends AbstractSc501Command {
    private short index;

    private ImageOk() {
        super("#img_ok");
    }

    /**
     * Reads the index, then skips the trailing byte; serialization writes the same layout.
     */
    public ImageOk(final DataBuffer buffer) {
        this();

        index = buffer.readShort();
        buffer.readByte();
    }

    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer buffer = new DataBuffer();
        buffer.putShort(index);
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }

}

/*
 * Builds the ASCII header of an image transfer: the #img tag, six numeric fields in upper-case
 * hex, and a 0x17 separator. Values are set with either setHeader overload before
 * getSerializedPayload is called; unset fields are written as zero.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class ImageHeader extends AbstractSc501Command {
    public static final short INDEX_IMMEDIATELY = 0;
    public static final short INDEX_CLEAR = 255;

    private short index;
    private short loops;
    private short delay;
    private short frames;
    private int frameSize;
    private int checksum;

    private byte separator = 0x17;

    public ImageHeader() {
        super("#img");
    }

    public void setHeader(final short index, final short loops,
            final short delay, final short frames,
            final int frameSize, final int checksum) {
        this.index = index;
        this.loops = loops;
        this.delay = delay;
        this.frames = frames;
        this.frameSize = frameSize;
        this.checksum = checksum;
    }

    /**
     * The int overload narrows the first four values to short, keeping their low 16 bits.
     */
    public void setHeader(final int index, final int loops,
            final int delay, final int frames,
            final int frameSize, final int checksum) {
        this.index = (short) index;
        this.loops = (short) loops;
        this.delay = (short) delay;
        this.frames = (short) frames;
        this.frameSize = frameSize;
        this.checksum = checksum;
        System.out.println(index);
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer dataBuffer = new DataBuffer();

        String header = new String();
        header += "#img";
        // Example: index 1, loops 3, delay 10, frames 2, frameSize 1024 and checksum 0 give
        // "#img01030A0204000000". Padding only sets a minimum width, so values above FF, or above
        // FFFF in the last two fields, produce longer fields.
        header += String.format("%02X", index);
        header += String.format("%02X", loops);
        header += String.format("%02X", delay);
        header += String.format("%02X", frames);
        header += String.format("%04X", frameSize);
        header += String.format("%04X", checksum);

        dataBuffer.putString(header);
        dataBuffer.put(separator);

        return dataBuffer.readBytes();
    }

    @Override
    public String toString() {
        return String
                .format("%s (index: %d, loops: %d, delay: %d, frames: %d, frameSize: %d)",
                        "#img",
                        index, loops, delay, frames,
                        frameSize);
    }
}

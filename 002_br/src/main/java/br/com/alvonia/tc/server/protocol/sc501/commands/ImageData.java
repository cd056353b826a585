/*
 * Wraps one ImageFrame as a heap command whose serialized bytes are exactly what
 * frame.getDataAndDelay() returns.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.util.ImageFrame;
import br.org.mivenia.event.comm.HeapCommand;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class ImageData extends HeapCommand {
    private ImageFrame frame;

    public final ImageFrame getFrame() {
        return frame;
    }

    /**
     * Replaces any previous frame with a new one built from image and delay; setData may throw
     * IOException.
     */
    public void setFrame(final BufferedImage image, final short delay)
            throws IOException {
        frame = new ImageFrame();
        frame.setData(image);
        frame.setDelay(delay);
    }

    public void setFrame(final ImageFrame frame) {
        this.frame = frame;
    }

    @Override
    protected final byte[] getSerializedData() {
        return getSerializedPayload();
    }

    /**
     * Needs a frame with non-null data, otherwise throws IllegalArgumentException.
     */
    protected byte[] getSerializedPayload() {
        if ((frame == null) || (frame.getDataArray() == null)) {
            throw new IllegalArgumentException("Null/Empty Frame");
        }

        return frame.getDataAndDelay();
    }

    @Override
    public String toString() {
        return "(IMAGE DATA)";
    }
}

/*
 * Sends an image file as a series of decoded frames instead of raw bytes. write loads the frames
 * through ImageUtils, reduces them to black and white and crops them. It then writes one
 * ImageHeader payload, followed by one ImageData payload per frame. The constructor checks the
 * file, mode, loop count and time against the same limits as Gif. A file that yields no frames
 * produces no output.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.util.ImageFrame;
import br.com.alvonia.tc.server.util.ImageUtils;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class Img implements Command {
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final int IMG_MAX_SIZE = 0x00FFFFFF;

    private static final int FILE_BUFFER_SIZE = 4096;

    private static final int MAX_NUM_LOOPS = 255;
    private static final int MAX_TIME = 255;

    private static String _getHex(final int number, final int byteLen) {
        final String formatStr = String.format("%%0%dX", byteLen * 2);
        return String.format(formatStr, number);
    }

    private static void _putString(final DataBuffer buffer, final String string) {
        try {
            buffer.putString(string, DEFAULT_CHARSET);
        } catch (final UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Header values are IMMEDIATELY 00, LOOP 01 and RESET FF; this set has no query mode.
     */
    public static enum ExhibitionModeImg {
        IMMEDIATELY(0x00), LOOP(0x01), RESET(0xFF);

        private final int headerVal;

        private ExhibitionModeImg(final int headerVal) {
            this.headerVal = headerVal;
        }

        public int getHeaderValue() {
            return headerVal;
        }

        /**
         * Names go through J18N.tr and are compared with the English constant names; an unmatched
         * name falls back to IMMEDIATELY's value 0 instead of an error value.
         */
        public int getHeaderFromString(final String exhibitionModeName) {
            switch (J18N.tr(exhibitionModeName)) {
                case "IMMEDIATELY":
                    return IMMEDIATELY.getHeaderValue();
                case "LOOP":
                    return LOOP.getHeaderValue();
                case "RESET":
                    return RESET.getHeaderValue();
                default:
                    System.out.println("ENTROU NO DEFAULT");
                    return IMMEDIATELY.getHeaderValue();
            }
        }
    }

    private final File gifFile;
    private final ExhibitionModeImg exhibitionMode;
    private final int numLoops;
    private final int time;

    public Img(final File gifFile, final ExhibitionModeImg exhibitionMode, final int numLoops, final int time) {
        if (gifFile == null) {
            throw new IllegalArgumentException("gifFile is null");
        }
        if (exhibitionMode == null) {
            throw new IllegalArgumentException("mode cannot be null");
        }
        if (!gifFile.exists()) {
            throw new IllegalArgumentException("File not found");
        }
        if (gifFile.length() > IMG_MAX_SIZE) {
            throw new IllegalArgumentException("Image is too big");
        }
        if (numLoops < 0 || numLoops > MAX_NUM_LOOPS) {
            throw new IllegalArgumentException("Invalid numLoops: " + numLoops);
        }
        if (time < 0 || time > MAX_TIME) {
            throw new IllegalArgumentException("Invalid time: " + time);
        }

        this.gifFile = gifFile;
        this.exhibitionMode = exhibitionMode;
        this.numLoops = numLoops;
        this.time = time;
    }

    public final File getGifFile() {
        return gifFile;
    }

    public final ExhibitionModeImg getExhibitionMode() {
        return exhibitionMode;
    }

    public int getNumLoops() {
        return numLoops;
    }

    public int getTime() {
        return time;
    }

    @Override
    public final void write(final ConnectionChannel channel)
            throws IOException {
        final File file = this.getGifFile();
        final int imagebytes = (int) file.length();
        // Pixel threshold handed to ImageUtils.toBinary.
        final int threshold = 127;
        final List<ImageFrame> frames = ImageUtils.getInstance().getFrames(file);
        final int frameCount = frames.size();

        // With no frames, nothing at all is written to the channel.
        if (frameCount > 0) {
            // Crop size of 128 by 64 taken from the top-left corner at (0, 0).
            final int DEFAULT_WIDTH = 128;
            final int DEFAULT_HEIGHT = 64;

            for (int i = 0; i < frameCount; i++) {
                ImageUtils.getInstance().toBinary(frames, threshold);
                ImageUtils.getInstance().crop(frames, 0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);

            }
            ImageHeader header = new ImageHeader();
            // The frame count is the number of frames sent and the checksum is fixed at 0. The frame
            // size field carries the file size in bytes.
            header.setHeader(this.getExhibitionMode().getHeaderValue(), this.getNumLoops(), this.getTime(), frameCount,
                    (int) this.getGifFile().length(), 0x00);
            // Writes the getSerializedPayload bytes directly: first the header, then each frame's
            // bytes in list order.
            channel.write(header.getSerializedPayload());
            for (ImageFrame frame : frames) {
                ImageData data = new ImageData();
                data.setFrame(frame);
                channel.write(data.getSerializedPayload());
            }
        }
    }

    @Override
    public String toString() {
        return String.format("%s {file: %s, mode: %s, numLoops: %s, time: %s, frames: %s, fileSize: %s}",
                "#img",
                getGifFile().getName(),
                _getHex(getExhibitionMode().getHeaderValue(), 1),
                _getHex(getNumLoops(), 1),
                _getHex(getTime(), 1),
                _getHex(1, 1),
                _getHex((int) getGifFile().length(), 1));
    }

    /**
     * Maps 0 to IMMEDIATELY, 1 to LOOP and 2 to RESET; any other number, negatives included, gives
     * IMMEDIATELY.
     */
    public ExhibitionModeImg getModeImg(int select) {

        switch (select) {
            case 0:
                return ExhibitionModeImg.IMMEDIATELY;
            case 1:
                return ExhibitionModeImg.LOOP;
            case 2:
                return ExhibitionModeImg.RESET;
            default:
                return ExhibitionModeImg.IMMEDIATELY;
        }
    }

}

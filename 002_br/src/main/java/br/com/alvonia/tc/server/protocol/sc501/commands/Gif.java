/*
 * Sends a GIF file to the terminal as a fixed-format ASCII header followed by the raw file bytes.
 * The constructor checks the file, mode, loop count and time, so write can rely on numLoops and
 * time fitting two hex digits. write builds the header in a DataBuffer and writes it to the
 * channel. It then streams the file in 4096-byte chunks. Unlike the other commands here, it
 * implements Command directly and writes itself into the channel.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Gif implements Command {
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 0xFFFFFF, or 16777215 bytes, is the largest size six hex digits can hold, matching the
     * six-character size field of the header.
     */
    private static final int IMG_MAX_SIZE = 0x00FFFFFF;

    private static final int FILE_BUFFER_SIZE = 4096;

    /**
     * Loop count and time each go out as two hex digits, so 255 (FF) is the most either can carry.
     */
    private static final int MAX_NUM_LOOPS = 255;
    private static final int MAX_TIME = 255;

    /**
     * Builds a zero-padded upper-case format with two hex digits per byte: (10, 1) gives "%02X"
     * and then "0A"; longer numbers are not cut.
     */
    private static String _getHex(final int number, final int byteLen) {
        final String formatStr = String.format("%%0%dX", byteLen * 2);
        return String.format(formatStr, number);
    }

    /**
     * Turns the checked UnsupportedEncodingException into an unchecked one so callers need no
     * throws clause; UTF-8 is a charset every Java platform must support.
     */
    private static void _putString(final DataBuffer buffer, final String string) {
        try {
            buffer.putString(string, DEFAULT_CHARSET);
        } catch (final UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Each mode's header value is written as two hex digits: IMMEDIATELY 00, LOOP 01, QUERY FE,
     * RESET FF.
     */
    public static enum ExhibitionMode {
        IMMEDIATELY(0x00), LOOP(0x01), QUERY(0xFE), RESET(0xFF);

        private final int headerVal;

        private ExhibitionMode(final int headerVal) {
            this.headerVal = headerVal;
        }

        public int getHeaderValue() {
            return headerVal;
        }

        /**
         * Passes the name through J18N.tr and matches the result against the English constant
         * names, returning -1 when nothing matches; the result does not depend on which constant
         * it is called on.
         */
        public int getHeaderFromString(final String exhibitionModeName) {

            switch (J18N.tr(exhibitionModeName)) {
                case "IMMEDIATELY":
                    return IMMEDIATELY.getHeaderValue();
                case "LOOP":
                    return LOOP.getHeaderValue();
                case "QUERY":
                    return QUERY.getHeaderValue();
                case "RESET":
                    return RESET.getHeaderValue();
                default:
                    return -1;
            }
        }
    }

    private final File gifFile;
    private final ExhibitionMode exhibitionMode;
    private final int numLoops;
    private final int time;

    /**
     * Validation happens here only; write reads the file length again, so the size sent is the one
     * at write time.
     */
    public Gif(final File gifFile, final ExhibitionMode exhibitionMode,
            final int numLoops, final int time) {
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

    public final ExhibitionMode getExhibitionMode() {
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
        /*
         * Header: #gif[MODE][NUM_LOOPS][TIME][SIZE_6B][RESERVE_4B][CHAR_0x17]
         */
        final byte[] imageSize = String.format("%06X", getGifFile()
                .length()).getBytes();
        // Hex digit strings are plain ASCII, so getBytes gives one byte per character, e.g. time
        // 10 gives the bytes '0' and 'A'.
        final byte[] time = String.format("%02X", getTime()).getBytes();

        final DataBuffer headerBuffer = new DataBuffer();
        _putString(headerBuffer, "#gif");
        _putString(headerBuffer, _getHex(getExhibitionMode().getHeaderValue(), 1));
        _putString(headerBuffer, _getHex(getNumLoops(), 1));
        headerBuffer.put(time[0]);
        headerBuffer.put(time[1]);
        // The size goes out as six characters, e.g. a 1500-byte file gives "0005DC".
        headerBuffer.put(imageSize[0]);
        headerBuffer.put(imageSize[1]);
        headerBuffer.put(imageSize[2]);
        headerBuffer.put(imageSize[3]);
        headerBuffer.put(imageSize[4]);
        headerBuffer.put(imageSize[5]);
        // Four '0' characters fill the reserved field, and 0x17 ends the header.
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) 0x17);

        // The header must reach the channel before any image bytes.
        channel.write(headerBuffer.readBytes());

        final byte[] buffer = new byte[FILE_BUFFER_SIZE];

        try (final FileInputStream fis = new FileInputStream(getGifFile())) {
            int read = 0;
            while ((read = fis.read(buffer)) != -1) {
                // A full read writes the shared array directly; a short final read is copied into
                // a DataBuffer so only the bytes just read are sent, not leftovers from the
                // previous chunk.
                if (read == FILE_BUFFER_SIZE) {
                    channel.write(buffer);
                } else {
                    final DataBuffer tmpBuffer = new DataBuffer();
                    tmpBuffer.put(buffer, 0, read);
                    channel.write(tmpBuffer.readBytes());
                }
            }
        }
    }

    /**
     * Shows mode, loops and time in the same hex form the header uses.
     */
    @Override
    public String toString() {
        return String.format(
                "%s {file: %s, mode: %s, numLoops: %s, time: %s}",
                "#gif",
                getGifFile().getName(),
                _getHex(getExhibitionMode().getHeaderValue(), 1),
                _getHex(getNumLoops(), 1),
                _getHex(getTime(), 1));
    }
}

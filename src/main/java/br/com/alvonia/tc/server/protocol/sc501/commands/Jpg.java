package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.Command;
import br.org.mivenia.event.comm.ConnectionChannel;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * JPG command.
 *
 */
public class Jpg implements Command {
    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * 16777215 is the largest value six hex digits can hold (FFFFFF), matching the six-character
     * size field written in the header.
     */
    private static final int IMG_MAX_SIZE = 16777215; // 16.777.215 bytes
    private static final int FILE_BUFFER_SIZE = 4096; // 4k
    /** The maximum value allowed for numLoops */
    private static final int MAX_NUM_LOOPS = 255;
    /** The maximum value allowed for time */
    private static final int MAX_TIME = 255;

    private final File jpgFile;
    private final ExhibitionMode exhibitionMode;
    private final int numLoops;
    private final int time;
    
    /**
     * Formats i as uppercase hex zero-padded to bytes*2 digits, e.g. getHex(254, 1) gives "FE" and
     * getHex(5, 1) gives "05".
     */
    private static String getHex(int i, int bytes) {
        String formatStr = String.format("%%0%dX", Integer.valueOf(bytes * 2));
        return String.format(formatStr, i);
    }

    /** Aux */
    private static void putString(final DataBuffer buffer, final String str) {
        try {
            buffer.putString(str, DEFAULT_CHARSET);
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Describes possible image exhibition modes.
     *
     */
    public enum ExhibitionMode {

        /** 00h: Immediate exhibition of image; it will only time out when changed by the PC */
        IMMEDIATELY(0),
        /** 01h: image exhibition in loop. Number of occurrences is indicated in next parameter */
        LOOP(1),
        /** FEh: queries terminal and current image remaining time or remaining loop counting */
        QUERY(0xFE),
        /** FFh: Forces image timeout */
        RESET(0xFF);

        private final int headerVal;

        /** Constructor */
        ExhibitionMode(final int headerVal) {
            this.headerVal = headerVal;
        }

        /** Retrieves this mode's value for the header */
        public int getHeaderValue() {
            return headerVal;
        }

        /** Retrieves the header value for the given exhibition mode name */
        public int getHeaderFromString(String exhibitionModeName) {
            
            // The name is passed through J18N.tr before matching, so only a translation equal to
            // an English constant name matches; any other yields -1.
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
    
    /**
     * Constructor
     * 
     * @throws IllegalArgumentException If file is null or does not exist,
     * 		if file is bigger than IMG_MAX_SIZE,
     * 		if exhibition mode is null,
     * 		if numLoops is not in range [0..MAX_NUM_LOOPS],
     * 		if time is not in range [0..MAX_TIME].
     */
    public Jpg(final File jpgFile, final ExhibitionMode exhibitionMode, final int numLoops, final int time) {
        // The null checks come before exists() and length() so those calls are never made on a
        // null file.
        if (jpgFile == null) {
            throw new IllegalArgumentException("jpgFile is null");
        } else if (exhibitionMode == null) {
            throw new IllegalArgumentException("mode cannot be null");
        } else if (!jpgFile.exists()) {
            throw new IllegalArgumentException("File not found");
        } else if (jpgFile.length() > IMG_MAX_SIZE) {
            throw new IllegalArgumentException("Image is too big");
        } else if ((numLoops < 0) || (numLoops > MAX_NUM_LOOPS)) {
            throw new IllegalArgumentException("Invalid numLoops: " + numLoops);
        } else if ((time < 0) || (time > MAX_TIME)) {
            throw new IllegalArgumentException("Invalid time: " + time);
        }
        
        this.jpgFile = jpgFile;
        this.exhibitionMode = exhibitionMode;
        this.numLoops = numLoops;
        this.time = time;
    }

    /** Retrieves the jpg file */
    public final File getJpgFile() {
        return jpgFile;
    }

    /** Retrieves the exhibition mode */
    public final ExhibitionMode getExhibitionMode() {
        return exhibitionMode;
    }

    /** Retrieves the number of loops */
    public int getNumLoops() {
        return numLoops;
    }

    /** Retrieves the waiting time, in seconds */
    public int getTime() {
        return time;
    }

    /** Writes this command content into given connection channel */
    @Override
    public final void write(ConnectionChannel channel) throws IOException {
        // Writing start command
        byte[] imageSize = String.format("%06X", getJpgFile().length()).getBytes();
        // time is at most MAX_TIME (255), so this always yields exactly two hex digits and time[1]
        // exists.
        byte[] time = String.format("%02X", getTime()).getBytes();

        DataBuffer headerBuffer = new DataBuffer();
        putString(headerBuffer, "#img");
        putString(headerBuffer, getHex(getExhibitionMode().getHeaderValue(), 1));
        putString(headerBuffer, getHex(getNumLoops(), 1));

        headerBuffer.put(time[0]);
        headerBuffer.put(time[1]);
        headerBuffer.put(imageSize[0]);
        headerBuffer.put(imageSize[1]);
        headerBuffer.put(imageSize[2]);
        headerBuffer.put(imageSize[3]);
        headerBuffer.put(imageSize[4]);
        headerBuffer.put(imageSize[5]);
        // Four ASCII '0' characters followed by byte 0x17 close the header; the order of all
        // fields here is fixed.
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) '0');
        headerBuffer.put((byte) 0x17);

        channel.write(headerBuffer.readBytes());

        // Waits 2.5 seconds before sending the image data
        try {
            // The pause separates the header from the image bytes. An interrupt is only printed,
            // so the image is still sent right after.
            Thread.sleep(2500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Writing image data
        byte[] buffer = new byte[FILE_BUFFER_SIZE];
        try (FileInputStream fis = new FileInputStream(getJpgFile())) {
            int readBytes;

            while ((readBytes = fis.read(buffer)) != -1) {
                // A full read sends the shared buffer as is; a short read is copied so that stale
                // bytes past readBytes are not sent.
                if (readBytes == FILE_BUFFER_SIZE) {
                    channel.write(buffer);
                } else {
                    final DataBuffer tmpBuffer = new DataBuffer();
                    tmpBuffer.put(buffer, 0, readBytes);
                    channel.write(tmpBuffer.readBytes());
                }
            }
        }
    }

    /** Retrieves this command contents in string format */
    @Override
    public String toString() {
        // All numeric fields are shown as two-digit hex, e.g. time 10 appears as "0A".
        return String.format("%s {file: %s, mode: %s, numLoops: %s, time: %s}", "#img", getJpgFile().getName(),
                getHex(getExhibitionMode().getHeaderValue(), 1), getHex(getNumLoops(), 1), getHex(getTime(), 1));
    }
}

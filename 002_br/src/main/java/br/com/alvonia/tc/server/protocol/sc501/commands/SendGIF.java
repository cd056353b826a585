/*
 * Builds the #gif command header. setHeader stores the type, loop count, duration and image
 * length. getSerializedPayload turns them into uppercase hex text followed by one raw ETB byte. If
 * setHeader is never called, every field serializes as zero. toString shows the same fields as
 * text, prefixed with "#gif".
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class SendGIF extends AbstractSc501Command {

    /**
     * Immediately
     */
    public static final short INDEX_IMMEDIATELY = 0;
    /**
     * Loop
     */
    public static final short INDEX_IMAGE_LOOP = 1;
    /**
     * Price Query
     */
    public static final short INDEX_PRICE_QUERY = 254;
    /**
     * Clear
     */
    public static final short INDEX_CLEAR = 255;

    private short type, loops, duration;
    private byte[] imageLength;
    private String imglen;
    private int imageLen;
    /**
     * Only the constructor assigns this, so it stays 0 and the header always ends in "00" before
     * the ETB byte.
     */
    private short checksum;
    /**
     * ASCII End of Transmission Block (0x17), written as a raw byte after the hex header.
     */
    private byte ETB = 23;

    public SendGIF() {
        super("#gif");
        this.checksum = 0;
        this.imageLength = new byte[3];
    }

    @Override
    protected byte[] getSerializedPayload() {

        DataBuffer dataBuffer = new DataBuffer();
        String header = new String();
        // The widths are minimums, so a value above the width prints more digits and shifts later
        // fields. Example: type 1, loops 3, duration 10 and imageLen 1000 give "01030A03E800".
        header += String.format("%02X", type);
        header += String.format("%02X", loops);
        header += String.format("%02X", duration);
        header += String.format("%04X", (imageLen));
        header += String.format("%02X", checksum);
        dataBuffer.putString(header);
        dataBuffer.put(ETB);

        return dataBuffer.readBytes();
    }

    public void setHeader(short type, short loops, short duration, int imageLength) {
        // Normalizes the type before it is stored, so the header only ever carries one of the four
        // known codes.
        this.type = getType(type);
        this.loops = loops;
        this.duration = duration;
        this.setImageLength(imageLength);
        this.imglen = Integer.toHexString(imageLength);
        this.imageLen = imageLength;
    }

    private void setImageLength(int imageLength) {
        this.imageLength[0] = (byte) ((imageLength >> 8) & 0xFF);
        this.imageLength[1] = (byte) ((imageLength >> 16) & 0xFF);
        this.imageLength[2] = (byte) ((imageLength >> 24) & 0xFF);
    }

    /**
     * Passes 0, 1, 254 and 255 through unchanged and maps any other value to 0
     * (INDEX_IMMEDIATELY); for example, 7 becomes 0.
     */
    private short getType(short type) {
        short aux;
        switch (type) {
            case 0:
                aux = 0;
                break;
            case 1:
                aux = 1;
                break;
            case 254:
                aux = 254;
                break;
            case 255:
                aux = 255;
                break;
            default:
                aux = 0;
                break;
        }
        return aux;
    }

    @Override
    public String toString() {
        String str = new String();
        str += ("#gif");
        str += String.format("%02X", type);
        str += String.format("%02X", loops);
        str += String.format("%02X", duration);
        str += String.format("%04X", (imageLen));
        str += String.format("%02X", checksum);
        // Unlike in the payload, ETB appears here as the hex text "17", not as a raw byte.
        str += String.format("%02X", ETB);
        return str;
    }
}

/*
 * Holds the terminal's "#sendmedia_error" reply and turns its error code into a single character
 * for log messages. The index can be given directly or parsed from incoming bytes.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

/**
 * MediaError command.
 *
 */
public class MediaError extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to zero, which the parser also uses when the first byte read is zero.
     */
    private Short index = 0x0000;

    /** Constructor */
    public MediaError(final Short index) {
        super("#sendmedia_error");
        this.index = index;
        
    }

    /** Parser constructor */
    public MediaError(final DataBuffer buffer) {
        super("#sendmedia_error");
        // The first byte decides how many bytes this reply takes from the buffer.
        byte b1 = buffer.readByte();
        
        // A zero first byte means no code follows, so only that one byte is consumed.
        if(b1 == 0){
            this.index = 0x0000;
        }else{
            // For a non-zero first byte, two more bytes are read, so three bytes are consumed in
            // total.
            Byte b2;
            b2 = buffer.readByte();
            buffer.readByte();
            final DataBuffer tmpBuffer = new DataBuffer();
            tmpBuffer.put(b1);
            tmpBuffer.put(b2);
            tmpBuffer.readShort(ByteOrder.LITTLE_ENDIAN);
            // The code is taken from the second byte alone: bytes 0x31 0x35 0x00 give an index of
            // 0x35.
            this.index = b2.shortValue();
        }
    }

    /* @return The error code as a single character */
    public final String getIndex() {
        // The numeric index becomes the character with that code, so an index of 53 yields "5".
        String str = index.toString();
        int charToInt = Integer.parseInt(str);
        char intToStr = (char) charToInt;
        str = String.valueOf(intToStr);
        return str;
    }
    
    /** Retrieves this command's contents in string format */
    @Override
    public String toString() {
    	return J18N.tr("Error sending media to Terminal (Code: %s)", getIndex());
    }

    @Override
    protected byte[] getSerializedPayload() {
        // This command contributes no payload bytes of its own.
        return null;
    }
}

/*
 * A command whose payload is a single 16-bit value. The value constructor encodes it little-endian
 * and delegates to the byte constructor, which reads it back into shortValue.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class WordCommand extends Tc504Command {

    private final short shortValue;

    private static byte[] __getData(short shortValue) {
        DataBuffer dbf = new DataBuffer();
        dbf.putShort(shortValue, ByteOrder.LITTLE_ENDIAN);
        return dbf.readBytes();
    }

    public WordCommand(short commandId, short shortValue) {
        this(commandId, __getData(shortValue));
    }

    public WordCommand(short commandId, byte[] data) {
        super(commandId, data);
        // Read only after super has received the data, so both constructors derive the field from
        // the payload bytes; 0x1234 travels as bytes 34 12.
        this.shortValue = readShort();
    }

    protected short getShortValue() {
        return shortValue;
    }

}

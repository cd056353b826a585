/*
 * Base class for the commands here. It fixes the byte order to Sc504CommDefs.DEFAULT_BYTE_ORDER
 * and writes each command as a header followed by its payload; two empty interfaces mark a command
 * as a request or a response.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.event.comm.SimpleCommand;

import java.io.Serializable;

public class Tc504Command extends SimpleCommand implements Serializable {

    public Tc504Command(short id) {
        super(id);
    }

    public Tc504Command(short id, byte[] data) {
        super(id, data);
    }

    @Override
    protected ByteOrder getByteOrder() {
        return Sc504CommDefs.DEFAULT_BYTE_ORDER;
    }

    @Override
    public byte[] getSerializedData() {
        // The frame is 0x02, the id in two bytes and the length in four, then the payload: id
        // 0x0014 with 4 data bytes gives 02 14 00 04 00 00 00 plus those bytes, 11 in all, and an
        // empty payload gives 7.
        final int dataLength = getData().length;
        DataBuffer dbf = new DataBuffer();
        dbf.put((byte) 0x02);
        dbf.putShort(getId(), Sc504CommDefs.DEFAULT_BYTE_ORDER);
        dbf.putInt(dataLength, Sc504CommDefs.DEFAULT_BYTE_ORDER);
        if (dataLength > 0)
            dbf.put(getData());
        return dbf.readBytes();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public interface Tc504Request {}

    public interface Tc504Response {}

}

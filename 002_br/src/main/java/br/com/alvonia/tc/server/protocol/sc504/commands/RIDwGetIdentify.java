/*
 * Models the identify response whose payload is four bytes: the constant 0x31, a terminal type and
 * a one-byte version. The short constructor builds those bytes with version 0 and passes them to
 * the byte constructor, so both paths fill the fields by parsing the same layout.
 */
package br.com.alvonia.tc.server.protocol.sc504.commands;

import br.org.mivenia.event.comm.ByteOrder;
import br.org.mivenia.event.comm.DataBuffer;

public class RIDwGetIdentify extends Tc504Command implements Tc504Command.Tc504Response {

    private static byte[] getData(short termType, byte termVersion) {
        DataBuffer dbf = new DataBuffer();
        dbf.put((byte)0x31);
        dbf.putShort(termType, ByteOrder.BIG_ENDIAN);
        dbf.put(termVersion);
        return dbf.readBytes();
    }

    private final short termType;

    private final byte termVersion;

    public RIDwGetIdentify(short termType) {
        this(getData(termType, (byte) 0));
    }

    public RIDwGetIdentify(byte[] data) {

        super(Sc504CommDefs.R_ID_W_GET_IDENTIFY, data);

        DataBuffer dataBuffer = new DataBuffer().put(data);

        // The leading byte is skipped without being checked against 0x31.
        dataBuffer.readByte(); //0x31

        // Read big-endian, unlike the little-endian framing in Tc504Command, so a termType of
        // 0x0102 arrives as bytes 01 02.
        this.termType = (short) dataBuffer.readShort(ByteOrder.BIG_ENDIAN);
        this.termVersion = dataBuffer.readByte();
    }

    public short getTermType() {
        return termType;
    }

    public byte getTermVersion() {
        return termVersion;
    }

}

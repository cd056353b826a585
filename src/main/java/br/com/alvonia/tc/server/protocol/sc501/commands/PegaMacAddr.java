package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Pega Mac Addr command.
 *
 */
public class PegaMacAddr extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private String macAddress;
    private byte iface;

    /** Private empty constructor */
    private PegaMacAddr() {
        super("#macaddr");
    }

    /** Constructor */
    public PegaMacAddr(final String macAddress, final byte iface) {
        this();
        if (macAddress == null || macAddress.isEmpty()) throw new IllegalArgumentException("Null/Empty macAddress");
        this.macAddress = macAddress;
        this.iface = iface;
    }

    /** Parser constructor */
    public PegaMacAddr(final DataBuffer dataBuffer) throws IncompleteCommandException {
        this();
        int dataSize = 0;
        // The parse works on a copy; the source buffer is consumed only after a full successful
        // parse.
        final ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
            try {
                iface = CommUtils.getRealByte(bb.get());
                dataSize++;
                macAddress = CommUtils.getProtocolString(bb);
                // Counts the encoded string plus its length byte. The trailing byte is read too,
                // so a payload without it is incomplete as well.
                dataSize += macAddress.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
                bb.get();
                dataSize++;
                dataBuffer.readBytes(dataSize);
            } catch (final BufferUnderflowException e) {
                throw new IncompleteCommandException();
        }
    }

    /** Retrieves the macAddress */
    public String getMacAddress() {
        return this.macAddress;
    }

    /** Retrieves the iface */
    public byte getIface() {
        return this.iface;
    }

    /** {@inheritDoc} */
    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer dataBuffer = new DataBuffer();
        // Written in the order the parser reads: interface, MAC, then the trailing byte.
        dataBuffer.put(CommUtils.getProtocolByte(this.iface));
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, getMacAddress());
        dataBuffer.put((byte) 0);
        return dataBuffer.readBytes();
    }
}

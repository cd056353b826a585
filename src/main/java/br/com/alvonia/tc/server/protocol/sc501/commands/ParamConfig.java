/*
 * Carries the terminal's network settings: a DHCP flag and a server search byte. The parser
 * constructor peeks at a copy of the incoming bytes and afterwards consumes only the bytes it used
 * from the real buffer. getSerializedPayload writes the same two fields back, passing each through
 * CommUtils.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * ParamConfig command.
 *
 */
public class ParamConfig extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    /**
     * Parsed as true from 0x01 or 0x31 and serialized as 0x31 or 0x30.
     */
    private boolean dhcpEnabled;
    /**
     * Optional in incoming data; stays zero when the payload has only the DHCP byte.
     */
    private byte serverSearch;

    /** Empty Constructor */
    public ParamConfig() {
        super("#paramconfig");
    }

    /** Constructor */
    public ParamConfig(final boolean dhcpEnabled, final byte serverSearch) {
        this();
        this.dhcpEnabled = dhcpEnabled;
        this.serverSearch = serverSearch;
    }

    /** Parser constructor */
    public ParamConfig(final DataBuffer dataBuffer) throws IncompleteCommandException {
        this();
        int dataSize = 0;
        // Reading from a copy leaves dataBuffer untouched until the final readBytes, so only the
        // counted bytes are consumed.
        final ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        
        try {
            // With dataSize still zero, this rejects an empty payload, because the DHCP byte is
            // required.
            if (bb.remaining() - dataSize == 0) throw new IncompleteCommandException(new Throwable("#paramconfig came without parameters"));
            final byte dhcpFromCommand = bb.get();
            // Either the raw value 1 or the ASCII digit '1' turns DHCP on; any other byte turns it
            // off.
            if (dhcpFromCommand == 0x01 || dhcpFromCommand == 0x31) {
                this.dhcpEnabled = true;
                dataSize++;
            }else{
                this.dhcpEnabled = false;
                dataSize++;
            }
            // For the bytes 0x31 x 0x00, all three are counted, so dataSize is 3; a lone 0x30
            // counts as 1.
            if (bb.remaining() > 0) {
                this.serverSearch = CommUtils.getRealByte(bb.get());
                dataSize++;
            }
            // The terminator after the parameters is consumed when it is there.
            if (bb.remaining() > 0) {
                dataSize++;
            }
            // Consumes exactly the counted bytes, so any bytes beyond the terminator stay in the
            // buffer for the next command.
            dataBuffer.readBytes(dataSize);
        } catch (final BufferUnderflowException ex) {
            // Underflow is reported as an incomplete command, so the caller can wait for more
            // data.
            throw new IncompleteCommandException(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer buffer = new DataBuffer();
        // DHCP is sent as the ASCII digit '1' or '0' before the protocol-byte conversion.
        buffer.put(CommUtils.getProtocolByte(this.dhcpEnabled ? (byte)0x31 : (byte)0x30));
        buffer.put(CommUtils.getProtocolByte(this.serverSearch));
        return buffer.readBytes();
    }

    /** Retrieves DHCP info */
    public boolean isDhcpEnabled() {
        return this.dhcpEnabled;
    }

    /** Retrieves the server search setting */
    public byte getServerSearch() {
        return this.serverSearch;
    }

    /** Retrieves this command's contents in string format */
    @Override
    public String toString() {
        return String.format("%s {dhcpEnabled: %s, serverSearch: %d}", getId(), isDhcpEnabled(), getServerSearch());
    }
}

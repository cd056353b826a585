/*
 * Asks the terminal for the MAC address of one interface, given as a single payload byte. The id
 * is set by a private constructor that both public constructors chain to.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

/**
 * Pede Mac Addr command.
 *
 */
public class PedeMacAddr extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private byte iface;

    /** Private empty constructor */
    private PedeMacAddr() {
        // Private, so every instance is created with an interface byte, either given directly or
        // parsed.
        super("#macaddr?");
    }

    /** Constructor */
    public PedeMacAddr(final byte iface) {
        this();
        this.iface = iface;
    }

    /** Parser constructor */
    public PedeMacAddr(final DataBuffer dataBuffer) {
        this();
        // Reads one byte from the buffer and stores it after CommUtils.getProtocolByte.
        this.iface = CommUtils.getProtocolByte(dataBuffer.readByte());
    }

    /** {@inheritDoc} */
    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer buffer = new DataBuffer();
        // The stored byte is written as it is, with no further conversion.
        buffer.put(this.iface);
        return buffer.readBytes();
    }
}

/*
 * Holds the seven text fields and the exhibition time of a terminal configuration, built either
 * from plain values or by parsing a received reply. The parsing constructor reads from a copy of
 * the buffer and totals the bytes it uses. It consumes exactly that many bytes from the original
 * only after every field has parsed, so a short reply leaves the buffer intact.
 * getSerializedPayload writes the same fields back in the same order.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class Config02 extends AbstractSc501Command {

    /**
     * Plain value holder shared by the constructors, getParams and serialization. The copy
     * constructor copies each string reference and the int, which is enough because strings are
     * immutable.
     */
    public static class ConfigParams {

        public String serverIp;
        public String terminalIp;
        public String netmask;
        public String line1;
        public String line2;
        public String line3;
        public String line4;
        public int exhibTime;

        public ConfigParams() {
        }

        public ConfigParams(ConfigParams other) {
            this.serverIp = other.serverIp;
            this.terminalIp = other.terminalIp;
            this.netmask = other.netmask;
            this.line1 = other.line1;
            this.line2 = other.line2;
            this.line3 = other.line3;
            this.line4 = other.line4;
            this.exhibTime = other.exhibTime;
        }

        @Override
        public String toString() {
            return String.format("{ serverIp: %s, terminalIp: %s, netmask: %s, line1: %s, line2: %s, line3: %s, line4: %s, exhibitionTime: %d}",
                    serverIp, terminalIp, netmask, line1, line2, line3, line4, exhibTime);
        }

    }
    private static final long serialVersionUID = 1L;
    /**
     * Always a fresh instance owned by this command, and the constructors copy values into it
     * rather than keeping the caller's object. getParams returns it directly, so changes made
     * through it alter what is serialized.
     */
    private final ConfigParams params = new ConfigParams();

    @SuppressWarnings("unused")
    private Config02() {
        super("#config02");
    }

    public Config02(String serverIp, String terminalIp, String netmask, String line1, String line2, String line3, String line4, int exhibTime) {
        // Runs the private constructor first, so the id is set before the fields are filled.
        this();
        this.params.serverIp = serverIp;
        this.params.terminalIp = terminalIp;
        this.params.netmask = netmask;
        this.params.line1 = line1;
        this.params.line2 = line2;
        this.params.line3 = line3;
        this.params.line4 = line4;
        this.params.exhibTime = exhibTime;
    }

    public Config02(ConfigParams params) {
        this();
        this.params.serverIp = params.serverIp;
        this.params.terminalIp = params.terminalIp;
        this.params.netmask = params.netmask;
        this.params.line1 = params.line1;
        this.params.line2 = params.line2;
        this.params.line3 = params.line3;
        this.params.line4 = params.line4;
        this.params.exhibTime = params.exhibTime;
    }

    public Config02(DataBuffer dataBuffer) throws IncompleteCommandException {
        this();
        ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        int dataSize = 0;
        try {
            params.serverIp = CommUtils.getProtocolString(bb);
            dataSize += params.serverIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.terminalIp = CommUtils.getProtocolString(bb);
            dataSize += params.terminalIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.netmask = CommUtils.getProtocolString(bb);
            dataSize += params.netmask.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.line1 = CommUtils.getProtocolString(bb);
            dataSize += params.line1.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.line2 = CommUtils.getProtocolString(bb);
            dataSize += params.line2.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.line3 = CommUtils.getProtocolString(bb);
            dataSize += params.line3.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.line4 = CommUtils.getProtocolString(bb);
            dataSize += params.line4.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.exhibTime = CommUtils.getRealByte(bb.get());
            dataSize++;
            // one more byte is consumed without being parsed
            dataSize++;
            // Reached only when every field has parsed; an underflow jumps to the catch before
            // anything is consumed from dataBuffer.
            dataBuffer.readBytes(dataSize);
        } catch (BufferUnderflowException ex) {
            // The unchecked underflow is wrapped so that callers receive the checked
            // IncompleteCommandException.
            throw new IncompleteCommandException(ex);
        }
    }

    public final ConfigParams getParams() {
        return params;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        CommUtils.putProtocolStringIntoBuffer(buffer, params.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.netmask);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line2);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line3);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line4);
        // The cast keeps only the low eight bits, so an exhibTime of 300 is sent as 44 and 200 is
        // sent as (byte) -56.
        buffer.put(CommUtils.getProtocolByte((byte) params.exhibTime));
        return buffer.readBytes();
    }

    @Override
    public String toString() {
        return String.format("%s %s", getId(), getParams().toString());
    }
}

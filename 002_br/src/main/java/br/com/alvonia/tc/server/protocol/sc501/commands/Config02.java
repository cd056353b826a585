/*
 * Carries the #config02 terminal configuration: server IP, terminal IP, netmask, four display
 * lines and an exhibition time, all kept in one ConfigParams. An instance is built from single
 * values, from another ConfigParams, or by parsing a DataBuffer. The parser reads a copy of the
 * buffer and consumes the real one only after every field has been read. getSerializedPayload
 * writes the fields in the same order the parser reads them.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class Config02 extends AbstractSc501Command {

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

        /**
         * Field-by-field copy; the fields are Strings and an int, so the two objects can then
         * change independently.
         */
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
            return String.format("{ serverIp: %s, terminalIp: %s, netmask: %s, line1: %s, line2: %s, line3: %s, line4: %s, exhibitionTime: %d}", serverIp, terminalIp, netmask, line1, line2, line3, line4, exhibTime);
        }
    }

    /**
     * One final params object per command; every constructor fills its fields instead of replacing
     * it.
     */
    private final ConfigParams params = new ConfigParams();

    /**
     * Sets the id; every public constructor chains here first.
     */
    private Config02() {
        super("#config02");
    }

    public Config02(String serverIp, String terminalIp, String netmask, String line1, String line2, String line3, String line4, int exhibTime) {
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

    /**
     * Copies the values, so later changes to the argument don't alter this command.
     */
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

        // Parsing works on a wrapped copy, so when a BufferUnderflowException occurs dataBuffer is
        // left untouched and the error is rethrown as IncompleteCommandException.
        ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());

        int dataSize = 0;

        try {
            this.params.serverIp = CommUtils.getProtocolString(bb);
            dataSize += this.params.serverIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            this.params.terminalIp = CommUtils.getProtocolString(bb);
            dataSize += this.params.terminalIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            this.params.netmask = CommUtils.getProtocolString(bb);
            dataSize += this.params.netmask.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            this.params.line1 = CommUtils.getProtocolString(bb);
            dataSize += this.params.line1.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            this.params.line2 = CommUtils.getProtocolString(bb);
            dataSize += this.params.line2.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            this.params.line3 = CommUtils.getProtocolString(bb);
            dataSize += this.params.line3.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            this.params.line4 = CommUtils.getProtocolString(bb);
            dataSize += this.params.line4.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            // The exhibition time is a single byte read straight after the seventh string.
            this.params.exhibTime = CommUtils.getRealByte(bb.get());

            // Two more bytes are counted after the strings; with all seven strings empty the total
            // is 7 + 2 = 9 bytes.
            dataSize++;
            dataSize++;

            // This is the only step that consumes from the real buffer, and it runs only after
            // every field parsed.
            dataBuffer.readBytes(dataSize);
        } catch (BufferUnderflowException ex) {
            throw new IncompleteCommandException(ex);
        }
    }

    /**
     * Returns the internal object itself, so changes made through it change what
     * getSerializedPayload writes.
     */
    public final ConfigParams getParams() {
        return params;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();

        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.netmask);
        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.line2);
        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.line3);
        CommUtils.putProtocolStringIntoBuffer(buffer, this.params.line4);

        // exhibTime is cast to a byte first, so values above 127 wrap; for example 200 becomes
        // -56.
        buffer.put(CommUtils.getProtocolByte((byte) this.params.exhibTime));

        return buffer.readBytes();
    }

    @Override
    public String toString() {
        return String.format("%s %s", getId(), getParams().toString());
    }

}

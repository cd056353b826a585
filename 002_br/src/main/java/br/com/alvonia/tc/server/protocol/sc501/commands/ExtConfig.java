/*
 * Represents the sc501 extended configuration command. One ConfigParams object holds its values:
 * network addresses, a terminal name, two text lines, a display time and a dynamic-address flag.
 * The command is built either from values to send or by parsing a received DataBuffer. Parsing
 * reads every field from a copy, counts the bytes used, and only then consumes them from the
 * source buffer. getSerializedPayload writes the stored values back out, and getParams exposes the
 * same mutable object the payload is built from.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ExtConfig extends AbstractSc501Command {
    /**
     * Mutable holder of the configuration values; every field is public and stays null or zero
     * until set.
     */
    public static class ConfigParams {
        public String serverIp;
        public String terminalIp;
        public String netmask;
        public String gateway;
        public String terminalName;
        public String line1;
        public String line2;
        public int exhibTime;
        public boolean dynamicIp;

        public ConfigParams() {
        }

        /**
         * Copies each field from other; the strings are shared references, which is harmless since
         * String is immutable.
         */
        public ConfigParams(final ConfigParams other) {
            this.serverIp = other.serverIp;
            this.terminalIp = other.terminalIp;
            this.netmask = other.netmask;
            this.gateway = other.gateway;
            this.terminalName = other.terminalName;
            this.line1 = other.line1;
            this.line2 = other.line2;
            this.exhibTime = other.exhibTime;
            this.dynamicIp = other.dynamicIp;
        }
    }

    /**
     * Single params instance per command; constructors fill it in place and getParams hands out
     * this same object, so edits made through it show up in the next serialized payload.
     */
    private final ConfigParams params = new ConfigParams();

    /**
     * Only sets the command tag; the public constructors chain here before filling params.
     */
    private ExtConfig() {
        super("#extconfig");
    }

    public ExtConfig(final String server_ip, final String terminal_ip,
            final String netmask, final String gateway, final String terminal_name,
            final String line1, final String line2, final int time,
            final boolean dynamicIp) {
        this();

        params.serverIp = server_ip;
        params.terminalIp = terminal_ip;
        params.netmask = netmask;
        params.gateway = gateway;
        params.terminalName = terminal_name;
        params.line1 = line1;
        params.line2 = line2;
        params.dynamicIp = dynamicIp;
        params.exhibTime = time;
    }

    /**
     * Copies the values of params field by field, so later edits to the passed object do not reach
     * this command.
     */
    public ExtConfig(final ConfigParams params) {
        this(params.serverIp, params.terminalIp, params.netmask, params.gateway, params.terminalName, params.line1, params.line2, params.exhibTime,
                params.dynamicIp);
    }

    /**
     * Fields are read from a copy, so the source buffer only moves at readBytes; an underflow on
     * any field is rethrown as IncompleteCommandException before that call is reached.
     */
    public ExtConfig(final DataBuffer dataBuffer)
            throws IncompleteCommandException {
        this();

        final ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        // Bytes the parsed fields took in the source, counted as each string's encoded length plus
        // one byte; this assumes each decoded string re-encodes to the same byte length under
        // DEFAULT_CHARSET.
        int dataSize = 0;
        String notSupported = null;

        try {
            params.serverIp = CommUtils.getProtocolString(bb);
            dataSize += params.serverIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length
                    + 1;

            params.terminalIp = CommUtils.getProtocolString(bb);
            dataSize += params.terminalIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length
                    + 1;

            params.netmask = CommUtils.getProtocolString(bb);
            dataSize += params.netmask.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            params.gateway = CommUtils.getProtocolString(bb);
            dataSize += params.gateway.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            // Unsupported field, read and discarded
            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            params.terminalName = CommUtils.getProtocolString(bb);
            dataSize += params.terminalName.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length
                    + 1;

            params.line1 = CommUtils.getProtocolString(bb);
            dataSize += params.line1.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            params.line2 = CommUtils.getProtocolString(bb);
            dataSize += params.line2.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            // Three more unsupported fields, read and discarded
            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;

            // The display time and the dynamic flag are single bytes after the string fields; the
            // flag is true only when the converted byte equals 1, and any other value gives false.
            params.exhibTime = CommUtils.getRealByte(bb.get());
            dataSize++;

            params.dynamicIp = CommUtils.getRealByte(bb.get()) == 1;
            dataSize++;

            // Consume up to two trailing bytes left after the payload
            if ((dataBuffer.available() - dataSize) <= 2) {
                // Worked example: with 2 bytes left over, the outer checks pass and one is added,
                // then exactly 1 remains and a second is added, so both are consumed; with 1 left
                // over only one is added; with 3 or more none are consumed.
                if ((dataBuffer.available() - dataSize) > 0) {
                    dataSize++;
                    if ((dataBuffer.available() - dataSize) == 1) {
                        dataSize++;
                    }
                }
            }

            // Advances the source buffer past the whole parsed command in one step, so the next
            // read starts after it.
            dataBuffer.readBytes(dataSize);
        } catch (final BufferUnderflowException ex) {
            throw new IncompleteCommandException(ex);
        }
    }

    /**
     * Returns the internal object itself, not a copy.
     */
    public final ConfigParams getParams() {
        return params;
    }

    /**
     * Writes the seven stored strings in field order, then the dynamic flag as 1 or 0, then the
     * display time passed through CommUtils.getProtocolByte.
     */
    @Override
    protected byte[] getSerializedPayload() {
        final DataBuffer buffer = new DataBuffer();

        CommUtils.putProtocolStringIntoBuffer(buffer, params.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.netmask);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.gateway);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.terminalName);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line2);
        buffer.put(params.dynamicIp ? (byte) 1 : (byte) 0);
        // The cast keeps only the low eight bits of exhibTime, so 300 becomes 44 before
        // conversion.
        buffer.put(CommUtils.getProtocolByte((byte) params.exhibTime));

        return buffer.readBytes();
    }
}

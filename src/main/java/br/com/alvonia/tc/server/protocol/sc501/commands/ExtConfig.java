/*
 * Extended terminal configuration: network addresses, a terminal name, two display lines, an
 * exhibition time and a dynamic-IP flag. The parsing constructor reads the reply from a copy of
 * the buffer and skips fields it does not keep. It consumes the counted bytes from the original
 * only once everything has parsed; an underflow becomes IncompleteCommandException and leaves the
 * buffer as it was. getSerializedPayload writes a shorter layout than the one parsed.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ExtConfig extends AbstractSc501Command {

    /**
     * Value holder used by the constructors, getParams and serialization; the copy constructor
     * copies every field.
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

        public ConfigParams(ConfigParams other) {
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
    private static final long serialVersionUID = 1L;
    /**
     * Owned by this command; getParams returns it directly, so changes made through it alter what
     * is serialized.
     */
    private final ConfigParams params = new ConfigParams();

    @SuppressWarnings("unused")
    private ExtConfig() {
        super("#extconfig");

    }

    public ExtConfig(String serverIp,
            String terminalIp, String netmask,
            String gateway, String terminalName,
            String line1, String line2,
            int exhibTime, boolean dynamicIp) {
        this();
        this.params.serverIp = serverIp;
        this.params.terminalIp = terminalIp;
        this.params.netmask = netmask;
        this.params.gateway = gateway;
        this.params.terminalName = terminalName;
        this.params.line1 = line1;
        this.params.line2 = line2;
        this.params.dynamicIp = dynamicIp;
        this.params.exhibTime = exhibTime;
    }

    /**
     * The arguments are read from params before any field is set, so a null params throws
     * NullPointerException before anything changes.
     */
    public ExtConfig(ConfigParams params) {
        this(params.serverIp, params.terminalIp, params.netmask,
                params.gateway, params.terminalName, params.line1,
                params.line2, params.exhibTime, params.dynamicIp);
    }

    public ExtConfig(DataBuffer dataBuffer) throws IncompleteCommandException {
        this();
        // Wrapping a copy keeps dataBuffer unread until the final readBytes.
        ByteBuffer bb = ByteBuffer.wrap(dataBuffer.copy());
        int dataSize = 0;
        try {
            params.serverIp = CommUtils.getProtocolString(bb);
            dataSize += params.serverIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.terminalIp = CommUtils.getProtocolString(bb);
            dataSize += params.terminalIp.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.netmask = CommUtils.getProtocolString(bb);
            dataSize += params.netmask.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.gateway = CommUtils.getProtocolString(bb);
            dataSize += params.gateway.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            // Strings read into notSupported are parsed only to advance the position and to count
            // their bytes; their contents are dropped.
            String notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.terminalName = CommUtils.getProtocolString(bb);
            dataSize += params.terminalName.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.line1 = CommUtils.getProtocolString(bb);
            dataSize += params.line1.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            params.line2 = CommUtils.getProtocolString(bb);
            dataSize += params.line2.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            notSupported = CommUtils.getProtocolString(bb);
            dataSize += notSupported.getBytes(Sc501CommDefs.DEFAULT_CHARSET).length + 1;
            // By this point eleven strings have been read, each counted as its encoded length plus
            // one.
            params.exhibTime = CommUtils.getRealByte(bb.get());
            dataSize += 1;
            // Any value other than 1 gives false.
            params.dynamicIp = CommUtils.getRealByte(bb.get()) == 1;
            dataSize += 1;
            // When one or two bytes remain after the dynamic-IP flag, they are consumed as part of
            // this command; when none or three or more remain, nothing extra is taken. For
            // example, with 60 bytes available and a dataSize of 58, two bytes remain, so dataSize
            // becomes 59 and then 60.
            if ((dataBuffer.available() - dataSize) <= 2 && (dataBuffer.available() - dataSize) > 0) {
                dataSize++; // wall paper
                if ((dataBuffer.available() - dataSize) == 1) {
                    dataSize++; // wall paper size 2
                }
            }
            dataBuffer.readBytes(dataSize);
        } catch (BufferUnderflowException ex) {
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
        CommUtils.putProtocolStringIntoBuffer(buffer, params.gateway);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.terminalName);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line2);
        // Only seven strings are written, none of the skipped ones, and the flag goes out as 1 or
        // 0 before the exhibition time, which is the reverse of the parsed order.
        buffer.put(params.dynamicIp == true ? (byte) 1 : (byte) 0);
        // The byte cast keeps the low eight bits, so 300 is sent as 44.
        buffer.put(CommUtils.getProtocolByte((byte) params.exhibTime));
        return buffer.readBytes();
    }
}

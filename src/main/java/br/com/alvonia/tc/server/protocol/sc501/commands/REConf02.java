/*
 * Carries a terminal network and four-line display configuration as the "#reconf02" command, held
 * in one Config02.ConfigParams object. Values come from arguments, from another ConfigParams, or
 * from decoding a received ByteBuffer. getSerializedPayload checks that every string is set, then
 * writes them in the same order the decoding constructor reads them, and ends with the display
 * time and a zero byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.ByteBuffer;

public class REConf02 extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    /**
     * Filled field by field by each constructor; the ConfigParams given to the copying constructor
     * is only read, not kept.
     */
    private final Config02.ConfigParams params = new Config02.ConfigParams();

    private REConf02() {
        super("#reconf02");
    }

    public REConf02(String sIp, String tIp, String netmask, String line1, String line2, String line3, String line4, int exhTime) {
        this();
        this.params.serverIp = sIp;
        this.params.terminalIp = tIp;
        this.params.netmask = netmask;
        this.params.line1 = line1;
        this.params.line2 = line2;
        this.params.line3 = line3;
        this.params.line4 = line4;
        this.params.exhibTime = exhTime;
    }

    public REConf02(Config02.ConfigParams params) {
        this(params.serverIp, params.terminalIp, params.netmask, params.line1, params.line2, params.line3, params.line4, params.exhibTime);
    }

    /**
     * Reads seven protocol strings in a fixed order and then one display-time byte, starting at
     * the buffer's current position, which must sit on the server IP; the position advances past
     * everything read.
     */
    public REConf02(ByteBuffer buffer) {
        this();
        this.params.serverIp = CommUtils.getProtocolString(buffer);
        this.params.terminalIp = CommUtils.getProtocolString(buffer);
        this.params.netmask = CommUtils.getProtocolString(buffer);
        this.params.line1 = CommUtils.getProtocolString(buffer);
        this.params.line2 = CommUtils.getProtocolString(buffer);
        this.params.line3 = CommUtils.getProtocolString(buffer);
        this.params.line4 = CommUtils.getProtocolString(buffer);
        this.params.exhibTime = CommUtils.getRealByte(buffer.get());
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        // Runs before anything is written, so a missing string throws a RuntimeException and no
        // partial payload is returned.
        checkIfIsComplete();
        CommUtils.putProtocolStringIntoBuffer(buffer, params.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.netmask);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line2);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line3);
        CommUtils.putProtocolStringIntoBuffer(buffer, params.line4);
        // The int is narrowed to a byte before encoding, so values above 127 wrap: 200 becomes
        // -56.
        buffer.put(CommUtils.getProtocolByte((byte) params.exhibTime));
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }

    /**
     * Checks only the seven strings, in write order, and the first null one sets the exception
     * message; exhibTime is a primitive and needs no check.
     */
    private void checkIfIsComplete() {
        if (this.params.serverIp == null)
            throw new RuntimeException("Server Ip is null");
        if (this.params.terminalIp == null)
            throw new RuntimeException("Terminal Ip is null");
        if (this.params.netmask == null)
            throw new RuntimeException("netmask is empty.");
        if (this.params.line1 == null)
            throw new RuntimeException("line 1 is empty.");
        if (this.params.line2 == null)
            throw new RuntimeException("line 2 is empty.");
        if (this.params.line3 == null)
            throw new RuntimeException("line 3 is empty.");
        if (this.params.line4 == null)
            throw new RuntimeException("line 4 is empty.");
    }

    @Override
    public String toString() {
        return String.format("%s %s", getId(), params.toString());
    }
}

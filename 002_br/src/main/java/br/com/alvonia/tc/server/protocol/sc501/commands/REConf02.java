/*
 * Carries the "#reconf02" configuration: server IP, terminal IP, netmask, four text lines and an
 * exhibition time, all held in one Config02.ConfigParams. Values come either from the constructors
 * or from a ByteBuffer parse, which reads the seven strings with CommUtils.getProtocolString and
 * then one time byte. Serialization first checks that no string is null. It then writes the
 * strings in the same order, followed by the time byte and a closing zero byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.ByteBuffer;

public class REConf02 extends AbstractSc501Command {

    /**
     * One params object per command, filled field by field by every constructor. The reference is
     * final, but its fields are still assigned afterwards.
     */
    private final Config02.ConfigParams params = new Config02.ConfigParams();

    private REConf02() {
        super("#reconf02");
    }

    public REConf02(String serverIp, String terminalIp, String netmask, String line1, String line2, String line3, String line4, int exhibTime) {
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
     * Copies the field values out of the given params instead of keeping the object, so later
     * changes to that object do not affect this command.
     */
    public REConf02(Config02.ConfigParams params) {
        this(params.serverIp, params.terminalIp, params.netmask,
             params.line1, params.line2, params.line3, params.line4, params.exhibTime);
    }

    /**
     * Reads in sequence from the buffer's current position and advances it. If no byte remains
     * after line4, the final get() throws BufferUnderflowException.
     */
    public REConf02(ByteBuffer buff) {
        this();

        this.params.serverIp = CommUtils.getProtocolString(buff);
        this.params.terminalIp = CommUtils.getProtocolString(buff);
        this.params.netmask = CommUtils.getProtocolString(buff);
        this.params.line1 = CommUtils.getProtocolString(buff);
        this.params.line2 = CommUtils.getProtocolString(buff);
        this.params.line3 = CommUtils.getProtocolString(buff);
        this.params.line4 = CommUtils.getProtocolString(buff);

        this.params.exhibTime = CommUtils.getRealByte(buff.get());
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        // Validation runs before any write, so an incomplete command throws a RuntimeException and
        // no partial payload is produced.
        checkIfIsComplete();

        CommUtils.putProtocolStringIntoBuffer(buff, this.params.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.netmask);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.line1);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.line2);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.line3);
        CommUtils.putProtocolStringIntoBuffer(buff, this.params.line4);
        // The int is narrowed by a byte cast, so only its low 8 bits are sent; for example, 300
        // goes out as 44.
        buff.put(CommUtils.getProtocolByte((byte) this.params.exhibTime));
        buff.put((byte) 0); // the null char.

        return buff.readBytes();
    }

    /**
     * Only null fails: an empty string is accepted, and exhibTime is never checked.
     */
    private void checkIfIsComplete() {
        if (params.serverIp == null)
            throw new RuntimeException("Server Ip is null");
        if (params.terminalIp == null)
            throw new RuntimeException("Terminal Ip is null");
        if (params.netmask == null)
            throw new RuntimeException("netmask is empty.");
        if (params.line1 == null)
            throw new RuntimeException("line 1 is empty.");
        if (params.line2 == null)
            throw new RuntimeException("line 2 is empty.");
        if (params.line3 == null)
            throw new RuntimeException("line 3 is empty.");
        if (params.line4 == null)
            throw new RuntimeException("line 4 is empty.");
    }
    
    @Override
    public String toString() {
    	return String.format("%s %s", getId(), params.toString());
    }
}

/*
 * Carries the "#rextconf" extended configuration in an ExtConfig.ConfigParams: server and terminal
 * addresses, netmask, gateway, terminal name, two text lines, exhibition time and a dynamic-IP
 * flag. It can be filled from separate values, from another params object, or by parsing a
 * ByteBuffer. The parser reads seven strings and two bytes. Serialization writes eleven strings,
 * with empty ones after the gateway and after line2, then the time byte, the flag byte and a
 * closing zero byte. The written layout is therefore not the one the ByteBuffer constructor reads.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.ByteBuffer;

public class RExtConf extends AbstractSc501Command {

    /**
     * The single params object, filled by every constructor and returned as-is by getParams.
     */
    private final ExtConfig.ConfigParams configParams = new ExtConfig.ConfigParams();

    private RExtConf() {
        super("#rextconf");
    }

    public RExtConf(String serverIp, String terminalIp, String netmask, String gateway, String terminalName, String line1, String line2, int exhibTime, boolean dynamicIp) {
        this();

        this.configParams.serverIp = serverIp;
        this.configParams.terminalIp = terminalIp;
        this.configParams.netmask = netmask;
        this.configParams.gateway = gateway;
        this.configParams.terminalName = terminalName;
        this.configParams.line1 = line1;
        this.configParams.line2 = line2;
        this.configParams.exhibTime = exhibTime;
        this.configParams.dynamicIp = dynamicIp;
    }

    /**
     * Reads the fields in order from the current position. The time and flag bytes pass through
     * CommUtils.getProtocolByte, and the flag is true only when that result equals 1.
     */
    public RExtConf(ByteBuffer buff) {
        this();

        this.configParams.serverIp = CommUtils.getProtocolString(buff);
        this.configParams.terminalIp = CommUtils.getProtocolString(buff);
        this.configParams.netmask = CommUtils.getProtocolString(buff);
        this.configParams.gateway = CommUtils.getProtocolString(buff);
        this.configParams.terminalName = CommUtils.getProtocolString(buff);
        this.configParams.line1 = CommUtils.getProtocolString(buff);
        this.configParams.line2 = CommUtils.getProtocolString(buff);
        this.configParams.exhibTime = CommUtils.getProtocolByte(buff.get());
        this.configParams.dynamicIp = (CommUtils.getProtocolByte(buff.get()) == 1);
    }

    /**
     * Copies each field of the given params into this command's own object.
     */
    public RExtConf(ExtConfig.ConfigParams params) {
        this(params.serverIp, params.terminalIp, params.netmask, params.gateway, 
             params.terminalName, params.line1, params.line2, params.exhibTime, params.dynamicIp);
    }

    /**
     * Returns the internal object itself, so changes a caller makes to it alter what this command
     * serializes.
     */
    public final ExtConfig.ConfigParams getParams() {
        return this.configParams;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        // Validation precedes every write, so a null field throws before any byte is produced.
        __checkIfIsComplete();

        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.netmask);
        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.gateway);
        // Writes an empty string in the slot after the gateway; no field feeds this slot.
        CommUtils.putProtocolStringIntoBuffer(buff, "");
        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.terminalName);
        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.line1);
        CommUtils.putProtocolStringIntoBuffer(buff, this.configParams.line2);
        // Three more empty string slots follow line2, before the numeric fields.
        CommUtils.putProtocolStringIntoBuffer(buff, "");
        CommUtils.putProtocolStringIntoBuffer(buff, "");
        CommUtils.putProtocolStringIntoBuffer(buff, "");
        // A non-positive time is sent as 1, and positive values are narrowed to a byte. For
        // example, 0 and -5 both give 1, while 300 gives 44.
        buff.put(CommUtils.getProtocolByte((this.configParams.exhibTime > 0) ? (byte) this.configParams.exhibTime : (byte) 1));
        // The flag is encoded as the value 1 or 0 before the protocol conversion.
        buff.put(CommUtils.getProtocolByte((this.configParams.dynamicIp) ? (byte) 1 : (byte) 0));
        buff.put((byte) 0); // null-terminated command.

        return buff.readBytes();
    }

    /**
     * Only null fails: empty strings are accepted, and exhibTime and dynamicIp are not validated.
     */
    private void __checkIfIsComplete() {
        if (this.configParams.serverIp == null)
            throw new RuntimeException("Server Ip is null.");
        if (this.configParams.terminalIp == null)
            throw new RuntimeException("Terminal Ip is null.");
        if (this.configParams.netmask == null)
            throw new RuntimeException("netmask is null.");
        if (this.configParams.gateway == null)
            throw new RuntimeException("gateway is null.");
        if (this.configParams.terminalName == null)
            throw new RuntimeException("terminal name is null.");
        if (this.configParams.line1 == null)
            throw new RuntimeException("line 1 is null.");
        if (this.configParams.line2 == null)
            throw new RuntimeException("line 2 is null.");
    }
}

/*
 * Represents the "#rextconf" extended terminal configuration: server and terminal addresses,
 * netmask, gateway, terminal name, two display lines, display time and a dynamic-IP flag, all kept
 * in one ExtConfig.ConfigParams. It is built from values, from another ConfigParams, or by
 * decoding a received ByteBuffer. getSerializedPayload checks the strings before encoding them. It
 * also writes four empty placeholder strings and clamps the display time to at least 1.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.org.mivenia.event.comm.DataBuffer;

import java.nio.ByteBuffer;

public class RExtConf extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;

    /** parâmetros para inicialização. */
    private final ExtConfig.ConfigParams configParams = new ExtConfig.ConfigParams();

    private RExtConf() {
        super("#rextconf");
    }

    public RExtConf(String serverIp, String terminalIp, String netmask, String gateway,
                    String terminalName, String line1, String line2, int exhibTime, boolean dynamicIP) {
        this();
        configParams.serverIp = serverIp;
        configParams.terminalIp = terminalIp;
        configParams.netmask = netmask;
        configParams.gateway = gateway;
        configParams.terminalName = terminalName;
        configParams.line1 = line1;
        configParams.line2 = line2;
        configParams.exhibTime = exhibTime;
        configParams.dynamicIp = dynamicIP;
    }

    /**
     * Construtor utilizado para montar o comando a partir do binário.
     *
     * @param receivedMessage
     */
    public RExtConf(ByteBuffer receivedMessage) {
        // Reads seven protocol strings one after another, then a display-time byte and a
        // dynamic-IP byte, advancing the buffer's position; dynamicIp is true only when the
        // decoded byte equals 1, so any other value, such as 2, reads as false.
        this();
        configParams.serverIp = CommUtils.getProtocolString(receivedMessage);
        configParams.terminalIp = CommUtils.getProtocolString(receivedMessage);
        configParams.netmask = CommUtils.getProtocolString(receivedMessage);
        configParams.gateway = CommUtils.getProtocolString(receivedMessage);
        configParams.terminalName = CommUtils.getProtocolString(receivedMessage);
        configParams.line1 = CommUtils.getProtocolString(receivedMessage);
        configParams.line2 = CommUtils.getProtocolString(receivedMessage);
        configParams.exhibTime = CommUtils.getProtocolByte(receivedMessage.get());
        configParams.dynamicIp = CommUtils.getProtocolByte(receivedMessage.get()) == 1;
    }

    /**
     * Copies the values out of the given object, so later changes to it do not reach this command.
     */
    public RExtConf(ExtConfig.ConfigParams configParams) {
        this(configParams.serverIp, configParams.terminalIp, configParams.netmask, configParams.gateway,
                configParams.terminalName, configParams.line1, configParams.line2,
                configParams.exhibTime, configParams.dynamicIp);
    }

    /**
     * Returns the internal object itself, so changes made through it alter what the next
     * getSerializedPayload call encodes.
     */
    public final ExtConfig.ConfigParams getParams() {
        return configParams;
    }

    /**
     * Implementação de acordo com o protocolo.
     * @return versão em byte[] do payload do comando. 
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        // Validation comes first, so a missing value throws before any bytes are written.
        checkIfIsComplete();
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.serverIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.terminalIp);
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.netmask);
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.gateway);
        // campo sem uso
        CommUtils.putProtocolStringIntoBuffer(buffer, "");
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.terminalName);
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.line1);
        CommUtils.putProtocolStringIntoBuffer(buffer, configParams.line2);
        // campo sem uso
        CommUtils.putProtocolStringIntoBuffer(buffer, "");
        // campo sem uso
        CommUtils.putProtocolStringIntoBuffer(buffer, "");
        // campo sem uso
        CommUtils.putProtocolStringIntoBuffer(buffer, "");
        // tempo de exibição, no mínimo 1
        buffer.put(CommUtils.getProtocolByte(configParams.exhibTime > 0 ? (byte) configParams.exhibTime : (byte) 1));
        // ip dinâmico
        buffer.put(CommUtils.getProtocolByte(configParams.dynamicIp ? (byte) 1 : (byte) 0));
        // Closes the payload after the dynamic-IP byte. The display time written before it is
        // tested on the int and only then cast, so 0 or -5 send 1, 10 sends 10, and 300 wraps to
        // 44.
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }

    /**
     * Checks only the seven caller-supplied strings, in write order, throwing for the first null
     * one; the placeholders are literals, and exhibTime and dynamicIp are primitives.
     */
    private void checkIfIsComplete() {
        if (configParams.serverIp == null)
            throw new RuntimeException("Server Ip is null.");
        if (configParams.terminalIp == null)
            throw new RuntimeException("Terminal Ip is null.");
        if (configParams.netmask == null)
            throw new RuntimeException("netmask is null.");
        if (configParams.gateway == null)
            throw new RuntimeException("gateway is null.");
        if (configParams.terminalName == null)
            throw new RuntimeException("terminal name is null.");
        if (configParams.line1 == null)
            throw new RuntimeException("line 1 is null.");
        if (configParams.line2 == null)
            throw new RuntimeException("line 2 is null.");

    }
}

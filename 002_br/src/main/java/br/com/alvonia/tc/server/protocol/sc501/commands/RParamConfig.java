/*
 * Sends the "#rparamconfig" command with a two-byte payload. The first byte is a DHCP flag, set
 * through the constructor or the setter and off by default; the second is a fixed server-search
 * byte.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RParamConfig extends AbstractSc501Command {

    private boolean isDhcpOn;

    public RParamConfig() {
        super("#rparamconfig");

        this.isDhcpOn = false;
    }

    public RParamConfig(boolean dhcpOn) {
        this();

        this.isDhcpOn = dhcpOn;
    }

    public void setDhcpOn(boolean dhcp) {
        this.isDhcpOn = dhcp;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        // 0x31 and 0x30 are the ASCII digits '1' and '0', and the second byte is always '0'.
        buff.put((this.isDhcpOn) ? (byte) 0x31 : (byte) 0x30); // DHCP.
        buff.put((byte) 0x30); // busca de servidor.

        return buff.readBytes();
    }
}

/*
 * Sends "#rparamconfig" like RParamConfig, but with a three-byte payload. The first byte is the
 * ASCII DHCP flag, '1' or '0', followed by two zero bytes.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RParamConfigCompatG2 extends AbstractSc501Command {

    private boolean isDhcpOn;

    public RParamConfigCompatG2() {
        super("#rparamconfig");

        this.isDhcpOn = false;
    }

    public RParamConfigCompatG2(boolean dhcpOn) {
        this();

        this.isDhcpOn = dhcpOn;
    }

    public void setDhcpOn(boolean dhcp) {
        this.isDhcpOn = dhcp;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buff = new DataBuffer();

        buff.put((this.isDhcpOn) ? (byte) '1' : (byte) '0'); // DHCP.
        // This is the raw value 0, not the ASCII '0' that RParamConfig sends in the same position.
        buff.put((byte) 0);
        buff.put((byte) 0); // Termina o comando com NULL-byte.

        return buff.readBytes();
    }
}

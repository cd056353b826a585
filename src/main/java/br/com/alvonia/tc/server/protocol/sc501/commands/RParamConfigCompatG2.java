/*
 * Builds a second "#rparamconfig" command that shares RParamConfig's id but ends its payload
 * differently: the ASCII DHCP flag is followed by two zero bytes.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RParamConfigCompatG2 extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private boolean isDhcpOn = false;

    public RParamConfigCompatG2() {
        super("#rparamconfig");
    }

    public RParamConfigCompatG2(boolean dhcpOn) {
        this();
        this.isDhcpOn = dhcpOn;
    }

    public void setDhcpOn(boolean dhcpOn) {
        this.isDhcpOn = dhcpOn;
    }

    /**
     * Implementação de acordo com o protocolo.
     *
     * @return versão em byte[] do payload do comando.
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        // With DHCP off this yields '0', 0x00, 0x00, and with it on '1', 0x00, 0x00: three bytes,
        // where RParamConfig writes two.
        buffer.put((byte) (isDhcpOn ? '1' : '0'));
        buffer.put((byte) 0x00);
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }
}

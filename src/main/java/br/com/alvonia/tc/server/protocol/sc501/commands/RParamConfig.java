/*
 * Builds the "#rparamconfig" command with a two-byte ASCII payload: the DHCP flag as '1' or '0',
 * then a constant '0'.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RParamConfig extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private boolean isDhcpOn = false;

    public RParamConfig() {
        super("#rparamconfig");
    }

    public RParamConfig(boolean dhcpOn) {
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
        // With DHCP on the payload is "10", and with it off it is "00"; calling setDhcpOn before
        // serializing changes only the first byte.
        buffer.put((byte) (isDhcpOn ? '1' : '0'));
        buffer.put((byte) '0');
        return buffer.readBytes();
    }
}

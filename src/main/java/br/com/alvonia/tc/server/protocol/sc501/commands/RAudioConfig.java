package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Sets the audio status; the payload is a single ASCII '1' or '0', not a binary flag.
 */
public class RAudioConfig extends AbstractSc501Command {
    private boolean status = false;

    public RAudioConfig() {
        super("#raudioconfig");
    }

    public RAudioConfig(boolean status) {
        this();
        this.status = status;
    }

    /**
     * Implementação de acordo com o protocolo.
     * @return versão em byte[] do payload do comando. 
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        // Characters '1' and '0' are sent as is, not the values 1 and 0.
        buffer.put((byte) (status ? '1' : '0'));
        return buffer.readBytes();
    }
}

package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Success reply that takes over whatever bytes were left in the buffer it was built from.
 */
public class RParamConfigOk extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private byte[] trash;

    private RParamConfigOk() {
        super("#rparamconfig_ok\0");
    }

    /**
     * Guarda os bytes restantes do buffer como payload e limpa o buffer.
     * @param containedBytes
     */
    public RParamConfigOk(DataBuffer containedBytes) {
        this();
        // All remaining bytes are taken, then the source is cleared so they are not read again.
        trash = containedBytes.readBytes();
        containedBytes.clear();
    }

    @Override
    protected byte[] getSerializedPayload() {
        return trash;
    }
}

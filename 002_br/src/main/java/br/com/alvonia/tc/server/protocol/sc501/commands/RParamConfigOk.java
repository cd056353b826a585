package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Acknowledgement that swallows whatever follows it in the buffer.
 */
public class RParamConfigOk extends AbstractSc501Command {

	private final int EXCESS_BYTES = 1; 
	
    private byte[] trash;
	
    private RParamConfigOk() {
        super("#rparamconfig_ok\0");
    }

    /**
     * Takes every remaining byte, then clears the buffer, so any further command in the same
     * buffer is lost.
     */
    public RParamConfigOk(DataBuffer buff) {
        this();

        // descarta os bytes de configuração que foram enviados após o "rparamconfig_ok"
        this.trash = buff.readBytes();
        buff.clear();
    }

    @Override
    protected byte[] getSerializedPayload() {
		// Echoes back the discarded bytes as the payload.
		return trash;
    }
}

package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Acknowledgement that swallows whatever follows it in the buffer.
 */
public class RUpdConfigOk extends AbstractSc501Command {

	private final int EXCESS_BYTES = 4; 
	
    private byte[] trash;
	
    private RUpdConfigOk() {
        super("#rupdconfigok\0");
    }

    /**
     * Takes every remaining byte and clears the buffer, dropping anything after this reply.
     */
    public RUpdConfigOk(DataBuffer buff) {
        this();

        // descarta os bytes de configuração que foram enviados após o "rupdconfigok"
        this.trash = buff.readBytes();
        buff.clear();
    }

    @Override
    protected byte[] getSerializedPayload() {
		return trash;
    }
}

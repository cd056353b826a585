package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

/**
 * Success reply to the play audio with message command; its payload is a single zero byte.
 */
public class PlayAudioWithMsgOk extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;

    public PlayAudioWithMsgOk() {
        super("#playaudiowithmessage_ok");
    }

    /**
     * Implementação de acordo com o protocolo.
     * @return versão em byte[] do payload do comando. 
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        // One zero byte is the whole payload, so the encoded command is never empty.
        buffer.put((byte) 0x00);
        return buffer.readBytes();
    }
    
    @Override
    public String toString() {
        // Adds nothing to the parent text; output matches super.toString().
        return String.format("%s", super.toString());
    }
}

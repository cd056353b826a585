/*
 * Builds the "#removemedia" command, whose payload is only the media name as written by
 * DataBuffer.putString.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RemoveMedia extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    /**
     * Defaults to an empty string, so an instance made with the no-argument constructor still
     * serializes; setMedia replaces it before getSerializedPayload.
     */
    private String media = "";

    public RemoveMedia() {
        super("#removemedia");
    }

    public RemoveMedia(String media) {
        this();
        this.media = media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    /**
     * Implementação de acordo com o protocolo.
     *
     * @return versão em byte[] do payload do comando.
     */
    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer buffer = new DataBuffer();
        buffer.putString(media);
        return buffer.readBytes();
    }
}

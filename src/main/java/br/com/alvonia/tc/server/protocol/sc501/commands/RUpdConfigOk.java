/*
 * Defines the "#rupdconfigok" reply, whose payload is the bytes left in the buffer given at
 * construction; that buffer is then cleared.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.org.mivenia.event.comm.DataBuffer;

public class RUpdConfigOk extends AbstractSc501Command {
    private static final long serialVersionUID = 1L;
    private byte[] trash;

    private RUpdConfigOk(){
        super("#rupdconfigok\0");
    }

    public RUpdConfigOk(DataBuffer containedBytes) {
        this();
        // The bytes must be read before the clear, or they are lost.
        trash = containedBytes.readBytes();
        containedBytes.clear();
    }

    @Override
    protected byte[] getSerializedPayload() {
        return trash;
    }
}

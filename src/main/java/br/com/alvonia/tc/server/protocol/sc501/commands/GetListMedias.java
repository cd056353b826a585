/*
 * Carries a file name, built either from a non-empty string for sending or from everything left in
 * a received buffer. Serialization writes the name after the id through
 * putProtocolStringIntoBuffer.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.protocol.sc501.CommUtils;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;

public class GetListMedias extends AbstractSc501Command {

    private static final long serialVersionUID = 1L;
    private String file;

    @SuppressWarnings("unused")
    private GetListMedias() {
        super("#getlistmedias");
    }

    public GetListMedias(String file) {
        this();
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty file");
        } else {
            this.file = file;
        }
    }

    public GetListMedias(DataBuffer dataBuffer) throws IncompleteCommandException {
        this();
        // Every remaining byte is decoded as the name, and the buffer is then cleared, so nothing
        // after it survives. An empty buffer yields an empty name, which the string constructor
        // would reject.
        String file = new String(dataBuffer.copy(), Sc501CommDefs.DEFAULT_CHARSET);
        this.file = file;
        dataBuffer.clear();
    }

    public String getFile() {
        return file;
    }

    @Override
    protected byte[] getSerializedPayload() {
        DataBuffer dataBuffer = new DataBuffer();
        CommUtils.putProtocolStringIntoBuffer(dataBuffer, getFile());
        return dataBuffer.readBytes();
    }
}

/*
 * Common base for the protocol's commands. Each command has a fixed non-empty id and serializes as
 * the id's bytes in the protocol charset, followed by a payload that the subclass supplies.
 * getSerializedData builds that buffer, logs it twice for debugging and returns it.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.AbstractHeapCommand;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.j18n.J18N;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSc501Command extends AbstractHeapCommand {

    private static final long serialVersionUID = 1L;
    private final String id;
    /**
     * Set after construction through setTerminalVersion; serialization never reads it.
     */
    private String terminalVersion;

    public AbstractSc501Command(String id) {
        // A null or "" id is rejected here, so every instance has id bytes to write before its
        // payload.
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty ID");
        } else {
            this.id = id;
        }
    }

    public void setTerminalVersion(String terminalVersion) {
        this.terminalVersion = terminalVersion;
    }

    public final String getId() {
        return id;
    }

    public final String getTerminalVersion() {
        return terminalVersion;
    }

    @Override
    protected final byte[] getSerializedData() {
        final DataBuffer buffer = new DataBuffer();
        buffer.put(getId().getBytes(Sc501CommDefs.DEFAULT_CHARSET));
        buffer.put(getSerializedPayload());
        // Both debug printers read from their own DataBuffer filled from buffer.copy(), so the
        // bytes are still unread when readBytes returns them.
        printPrettyDebugData(buffer);
        printRawDebugData(buffer);
        return buffer.readBytes();
    }

    protected abstract byte[] getSerializedPayload();

    @Override
    public String toString() {
        return getId();
    }

    /**
     * Print pretty debug data.
     *
     * @param buffer the buffer
     */
    protected void printPrettyDebugData(DataBuffer buffer) {
        try {
            DataBuffer copy = new DataBuffer();
            copy.put(buffer.copy());
            // ISO-8859-1 maps each byte to exactly one character, so every byte appears in the
            // log. Every Java platform must support this charset, so the catch is not expected to
            // run.
            String text = new String(copy.readBytes(), "ISO-8859-1");
            char[] chars = text.toCharArray();
            Log.debug(getId() + J18N.tr(" serialized data is: \n %s", new String(chars)));
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(WlanConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Print raw debug data.
     *
     * @param buffer the buffer
     */
    protected void printRawDebugData(DataBuffer buffer) {
        DataBuffer copy = new DataBuffer();
        copy.put(buffer.copy());
        // Arrays.toString prints signed values, so '#' appears as 35 and a byte 0xC8 appears as
        // -56.
        Log.debug(getId() + J18N.tr(" raw data is: \n %s", Arrays.toString(copy.readBytes(copy.available()))));
    }
}

package br.com.alvonia.tc.server.protocol.sc501.commands;

import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.sc501.Sc501CommDefs;
import br.org.mivenia.event.comm.DataBuffer;
import br.org.mivenia.event.comm.HeapCommand;
import br.org.mivenia.j18n.J18N;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Base class for commands exchanged over the SC501 protocol
 *
 */
public abstract class AbstractSc501Command extends HeapCommand {

    private final String id;

    /**
     * An id is required because it is the first thing written on the wire and is used for
     * dispatching.
     */
    public AbstractSc501Command(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("Null/Empty ID");
        }

        this.id = id;
    }

    public final String getId() {
        return id;
    }

    /**
     * Returns the command id followed by its payload, logging both in debug form
     **/
    @Override
    protected final byte[] getSerializedData() {
        // Wire layout: the id bytes in the default charset, then the payload with no separator.
        DataBuffer buffer = new DataBuffer();

        buffer.put(getId().getBytes(Sc501CommDefs.DEFAULT_CHARSET));
        buffer.put(getSerializedPayload());

        // Both debug printers work on a copy, so the buffer is still complete when readBytes runs.
        printPrettyDebugData(buffer);
        printRawDebugData(buffer);

        return buffer.readBytes();
    }

    /**
     *
     * @return Byte serialized Payload
     **/
    protected abstract byte[] getSerializedPayload();

    /**
     * Just return Id
     **/
    @Override
    public String toString() {
        return getId();
    }

    /**
     * Logs the buffer contents as ISO-8859-1 text without consuming it
     *
     * @param buffer Buffer to log
     */
    protected void printPrettyDebugData(DataBuffer buffer) {
        // ********** prettyprint debug data ********** /
        try {
            // Reads from a copy so the caller's buffer keeps its read position.
            DataBuffer copy = new DataBuffer();
            copy.put(buffer.copy());
            String text = new String(copy.readBytes(), "ISO-8859-1");
            char[] chars = text.toCharArray();
            Log.debug(getId() + J18N.tr(" serialized data is: \n %s", new String(chars)));
        } catch (UnsupportedEncodingException ex) {
            // If the charset is missing this only logs; the command is still serialized.
            Logger.getLogger(WlanConfig.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Logs the buffer contents as raw byte values without consuming it
     *
     * @param buffer Buffer to log
     */
    protected void printRawDebugData(DataBuffer buffer) {
        // ********** raw debug data ********** /
        DataBuffer copy = new DataBuffer();
        copy.put(buffer.copy());

        Log.debug(getId() + J18N.tr(" raw data is: \n %s", Arrays.toString(copy.readBytes(copy.available()))));
    }
}

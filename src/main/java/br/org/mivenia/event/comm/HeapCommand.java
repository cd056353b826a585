/*
 * A command whose write sends the single byte array returned by getSerializedData to the channel
 * in one call.
 */
package br.org.mivenia.event.comm;

import java.io.IOException;

public abstract class HeapCommand implements Command {

    protected abstract byte[] getSerializedData();

    @Override
    public void write(ConnectionChannel channel) throws IOException {
        channel.write(getSerializedData());
    }
}

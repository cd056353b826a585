/*
 * Callbacks a connection uses to report opening, closing, bytes read, bytes written and errors.
 * The nested adapter gives an empty implementation of each callback.
 */
package br.org.mivenia.event.comm;

import br.org.mivenia.event.Listener;

public interface ConnectionListener extends Listener {

    public void onOpen(Connection connection);

    public void onClose(Connection connection);

    public void onDataRead(Connection connection, DataBuffer buffer);

    public void onDataWrite(Connection connection, byte[] data);

    public void onError(Connection connection, Throwable ex);

    /**
     * Every callback is empty, so a subclass overrides only the events it cares about.
     */
    public static class ConnectionAdapter implements ConnectionListener {

        @Override
        public void onOpen(Connection connection) {}

        @Override
        public void onClose(Connection connection) {}

        @Override
        public void onDataRead(Connection connection, DataBuffer buffer) {}

        @Override
        public void onDataWrite(Connection connection, byte[] data) {}

        @Override
        public void onError(Connection connection, Throwable ex) {}
    }
}

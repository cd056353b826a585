/*
 * Extends connection callbacks with notifications for decoded and sent commands. It provides a
 * wrapper that lets a plain ConnectionListener be registered where a CommandListener is required,
 * and an adapter with empty callbacks.
 */
package br.org.mivenia.event.comm;

public interface CommandListener extends ConnectionListener {

    public void onCommandRead(CommandConnection connection, Command command);

    public void onCommandWrite(CommandConnection connection, Command command);

    /**
     * Forwards every connection callback to the wrapped listener and ignores both command
     * callbacks. toString delegates so that the wrapper prints like the listener it holds.
     */
    public static class CommandListenerWrapper implements CommandListener {

        private final ConnectionListener wrappedListener;

        public CommandListenerWrapper(ConnectionListener listener) {
            this.wrappedListener = listener;
        }

        @Override
        public void onCommandRead(CommandConnection connection, Command command) {}

        @Override
        public void onCommandWrite(CommandConnection connection, Command command) {}

        @Override
        public void onOpen(Connection connection) {
            wrappedListener.onOpen(connection);
        }

        @Override
        public void onClose(Connection connection) {
            wrappedListener.onClose(connection);
        }

        @Override
        public void onDataRead(Connection connection, DataBuffer buffer) {
            wrappedListener.onDataRead(connection, buffer);
        }

        @Override
        public void onDataWrite(Connection connection, byte[] data) {
            wrappedListener.onDataWrite(connection, data);
        }

        @Override
        public void onError(Connection connection, Throwable ex) {
            wrappedListener.onError(connection, ex);
        }

        @Override
        public String toString() {
            return wrappedListener.toString();
        }
    }

    /**
     * Gives empty command callbacks on top of ConnectionAdapter, so a subclass overrides only the
     * callbacks it needs.
     */
    public static class CommandAdapter extends ConnectionAdapter implements CommandListener {

        @Override
        public void onCommandRead(CommandConnection connection, Command command) {}

        @Override
        public void onCommandWrite(CommandConnection connection, Command command) {}
    }
}

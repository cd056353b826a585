package br.org.mivenia.event.comm;

/**
 * CommandConnection clients will implement CommandListener for its
 * events, instead of using the general ConnectionListener.
 */
public interface CommandListener extends ConnectionListener {

  /** @param connection Source connection. */
  void onCommandRead(CommandConnection connection, Command command);

  /** @param connection Source connection. */
  void onCommandWrite(CommandConnection connection, Command command);

  /**
   * Adapter. Empty methods implementation.
   */
  class CommandAdapter extends ConnectionListener.ConnectionAdapter
      implements CommandListener {

    /** {@inheritDoc} */
    @Override public void onCommandRead(
        CommandConnection connection, Command command) { ; }

    /** {@inheritDoc} */
    @Override public void onCommandWrite(
        CommandConnection connection, Command command) { ; }
  }

  /**
   * Wrapper of a ConnectionListener that turns it into
   * a CommandListener to be attached to a CommandConnection.
   */
  class CommandListenerWrapper implements CommandListener {
    /** Listener it is wrapping. */
    private final ConnectionListener wrappedListener;

    /** @param cl The Connection Listener that will start to be
     * monitored as an instance of a CommandListener as well.
     */
    public CommandListenerWrapper(ConnectionListener cl) {
      // Command events are ignored for wrapped listeners; only connection events are forwarded.
      this.wrappedListener = cl;
    }

    @Override
    public void onCommandRead(CommandConnection connection, Command command) {;}

    @Override
    public void onCommandWrite(CommandConnection connection, Command command) {;}

    @Override public void onOpen(AbstractConnection connection) {
      wrappedListener.onOpen(connection);
    }

    @Override public void onClose(AbstractConnection connection) {
      wrappedListener.onClose(connection);
    }

    @Override public void onDataRead(
        AbstractConnection connection, DataBuffer data) {
      wrappedListener.onDataRead(connection, data);
    }

    @Override public void onDataWrite(
        AbstractConnection connection, byte[] data) {
      wrappedListener.onDataWrite(connection, data);
    }

    @Override public void onError(AbstractConnection connection,
        Throwable error) { wrappedListener.onError(connection, error);
    }

    @Override public String toString(){
      // The wrapper reports as the wrapped listener.
      return wrappedListener.toString();
    }
  }

}

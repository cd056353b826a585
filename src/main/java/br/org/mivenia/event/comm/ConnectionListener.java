package br.org.mivenia.event.comm;

import br.org.mivenia.event.Listener;

/**
 * Every callback receives the connection that emitted the event, which for a CommandConnection is
 * the wrapper rather than its raw connection.
 */
public interface ConnectionListener extends Listener {

  /** @param connection Source connection. */
  void onOpen(AbstractConnection connection);

  /** @param connection Source connection. */
  void onClose(AbstractConnection connection);

  /**
   * @param connection Source connection.
   * @param data Data buffer that was read.
   */
  void onDataRead(AbstractConnection connection, DataBuffer data);

  /**
   * @param connection Source connection.
   * @param data Data array that was written.
   */
  void onDataWrite(AbstractConnection connection, byte[] data);

  /**
   * @param connection Source connection.
   * @param error The error that occurred.
   */
  void onError(AbstractConnection connection, Throwable error);

  /**
   * Adapter. Empty methods implementation.
   */
  class ConnectionAdapter implements ConnectionListener {

    /** {@inheritDoc} */
    @Override
    public void onOpen(AbstractConnection connection) { ; }

    /** {@inheritDoc} */
    @Override
    public void onClose(AbstractConnection connection) { ; }

    /** {@inheritDoc} */
    @Override
    public void onDataRead(
        AbstractConnection connection, DataBuffer data) { ; }

    /** {@inheritDoc} */
    @Override
    public void onDataWrite(
        AbstractConnection connection, byte[] data) { ; }

    /** {@inheritDoc} */
    @Override
    public void onError(
        AbstractConnection connection, Throwable error) { ; }
  }

}

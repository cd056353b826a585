package br.org.mivenia.event.comm.socket;

import br.org.mivenia.event.Listener;

/**
 * Events of a TcpServer; all of them are delivered on the server's event loop.
 */
public interface TcpServerListener extends Listener {

  void onStart(TcpServer server);

  void onStop(TcpServer server);

  /**
   * The client is already in getClients() when this is called.
   */
  void onNewClient(TcpServer server, SocketConnection client);

  /**
   * The client has already been removed from getClients().
   */
  void onClientDrop(TcpServer server, SocketConnection client);

  /**
   * Reports bind, accept and close errors, and errors from any client connection.
   */
  void onError(TcpServer server, Throwable error);

  /**
   * Adapter. Empty methods implementation.
   */
  class TcpServerAdapter implements TcpServerListener {

    @Override
    public void onStart(TcpServer server) { ; }

    @Override
    public void onStop(TcpServer server) { ; }

    @Override
    public void onNewClient(TcpServer server, SocketConnection client) { ; }

    @Override
    public void onClientDrop(TcpServer server, SocketConnection client) { ; }

    @Override
    public void onError(TcpServer server, Throwable error) { ; }
  }

}

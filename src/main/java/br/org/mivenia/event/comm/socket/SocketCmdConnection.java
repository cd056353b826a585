package br.org.mivenia.event.comm.socket;

import br.org.mivenia.event.comm.CommandConnection;

import java.net.InetAddress;
import java.net.Socket;

/**
 * CommandConnection over a RawSocketConnection: the socket side (open, addresses and ports) is
 * delegated to the wrapped raw connection, commands are built by getCommandBuilder().
 */
public class SocketCmdConnection extends CommandConnection implements SocketConnection {

  /** Wrapped raw socket connection, kept with its own type for the socket queries. */
  private final RawSocketConnection rawSocketConnection;

  /**
   * @param rawConnection The raw socket connection that will be wrapped in this
   * command connection. Its event loop becomes the event loop of this connection.
   */
  public SocketCmdConnection(RawSocketConnection rawConnection) {
    // The raw connection carries the bytes. This class adds command building on top.
    super(rawConnection);
    this.rawSocketConnection = rawConnection;
  }

  @Override
  public void open(String host, int port, int timeout) {
    // Opening is done only by the raw connection, so the same checks apply: a non-empty host and a
    // port from 1 to 65535.
    rawSocketConnection.open(host, port, timeout);
  }

  @Override
  public void open(Socket socket) {
    rawSocketConnection.open(socket);
  }

  @Override
  public InetAddress getInetAddress() {
    // Each query returns the raw connection's value, so it is null or -1 before open.
    return rawSocketConnection.getInetAddress();
  }

  @Override
  public InetAddress getLocalAddress() {
    return rawSocketConnection.getLocalAddress();
  }

  @Override
  public int getPort() {
    return rawSocketConnection.getPort();
  }

  @Override
  public int getLocalPort() {
    return rawSocketConnection.getLocalPort();
  }

}

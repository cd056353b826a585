package br.org.mivenia.event.comm.socket;

import br.org.mivenia.event.comm.ConnectionListener;

import java.net.InetAddress;
import java.net.Socket;

/**
 * A connection carried by a TCP socket, either opened to a host or wrapping a socket already
 * accepted by a server.
 */
public interface SocketConnection {

  /**
   * Connects to host:port, waiting at most timeout milliseconds.
   */
  void open(String host, int port, int timeout);

  /** Uses a socket that is already connected. */
  void open(Socket socket);

  /**
   * True until the connection is closed.
   */
  boolean isOpen();

  void close();

  /**
   * TcpServer.broadcastData calls this on every client. The result is ignored there.
   */
  boolean write(byte[] data);

  /**
   * TcpServer passes true for its own client listener, which it adds before opening the
   * connection.
   */
  void addListener(ConnectionListener listener, boolean prepend);

  /** @return The remote address, or null before open. */
  InetAddress getInetAddress();

  /** @return The local address, or null before open. */
  InetAddress getLocalAddress();

  /** @return The remote port, or -1 before open. */
  int getPort();

  /** @return The local port, or -1 before open. */
  int getLocalPort();

}

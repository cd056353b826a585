package br.org.mivenia.event.comm;

import java.io.IOException;

/**
 * Implementations are used under their own monitor by the reader thread, which waits on and
 * notifies this object.
 */
public interface ConnectionChannel {

  /**
   * @return Number of bytes available to read from the channel.
   * @throws IOException If an I/O error occurs.
   */
  int getAvailableRead() throws IOException;

  /** @return Whether there is some open channel underneath. */
  boolean isOpen();

  /**
   * @throws IOException If an I/O error occurs.
   */
  void close() throws IOException;

  /**
   * @return An array with the exact amount of bytes read from the channel.
   * @throws IOException If an I/O error occurs.
   */
  byte[] read() throws IOException;

  /**
   * @param data Data to write.
   * @throws IOException If an I/O error occurs.
   */
  void write(byte[] data) throws IOException;

}

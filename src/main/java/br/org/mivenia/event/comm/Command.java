package br.org.mivenia.event.comm;

import java.io.IOException;
import java.io.Serializable;

/**
 * A Command represents something that may be serialized as bytes
 * and sent to a Connection as a block of data garuanteed not to
 * be fragmented, though possibly to be sent along with other
 * commands as well.
 */
public interface Command extends Serializable {

  /**
   * The serialized representation of this command might be written
   * through the stream passed in the write command.
   * WARNING: Except of course when it is required to write using
   * the stream itself, one should synchronize its operation using
   * the stream to avoid more than one command to be written at
   * the same time.
   * @param outputStream As stated, the byte stream to write.
   * @throws IOException If anything goes wrong.
   */
  void write(ConnectionChannel outputStream) throws IOException;

}

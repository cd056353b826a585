package br.org.mivenia.event.comm;

import java.io.IOException;

/**
 * Abstract implementation of Command that defer to implementations
 * the definition of the data as well (serializing of the data, to
 * be more precise). This data is handled in heap, to be simpler and
 * easier.
 */
public abstract class AbstractHeapCommand implements Command {
  private static final long serialVersionUID = 1L;
  /**
   * @return Data byte array representing the bytes to write
   * for this command.
   */
  abstract protected byte[] getSerializedData();

  @Override
  public void write(ConnectionChannel outputStream) throws IOException {
    // The whole serialized array goes out in one channel write, which keeps a command from being
    // split among other writes on this path.
    outputStream.write(getSerializedData());
  }

}

package br.org.mivenia.event.comm;

/**
 * The CommandBuilder of a command connection will be responsible
 * for reading the data received and building the appropriate commands
 * out of them. On each read, the canBuild will be called. If it returns
 * true, getCommand will be called, the resultant command will be
 * notified and the builder will be reset. If it returns false, nothing
 * will happen besides. If reset is called the builder must be able to
 * start anew.
 */
public interface CommandBuilder {

  /**
   * @param data Current data buffer, that had additional data added.
   * @return True if a command can be built from the current data.
   * False otherwise.
   */
  boolean canBuild(DataBuffer data);

  /**
   * @param data Data buffer to retrieve.
   * @return the built command.
   */
  AbstractHeapCommand getCommand(DataBuffer data);

  /**
   * Resets the builder.
   */
  void reset();

}

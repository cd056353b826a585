package br.org.mivenia.event.comm;

/**
 * Contract used by CommandConnection: canBuild must leave the buffer untouched, getCommand
 * consumes one command's bytes, and reset clears builder state before the next command.
 */
public interface CommandBuilder {

    /**
     * Check if the buffer has all data necessary to build a
     * command.<br>
     * <br>
     * If the return is true, you should call {@link #getCommand(br.org.mivenia.event.comm.DataBuffer) }.
     * @param buffer The buffer with available data. Do not change the buffer,
     * because data in <code>buffer</code> can be possibly used by
     * {@link #getCommand(br.org.mivenia.event.comm.DataBuffer) }.
     * @return <code>true</code> if no more information is necessary to consturct a command
     */
    public boolean canBuild(DataBuffer buffer);

    /**
     * Build a command.<br>
     * <br>
     * Each time this method is called, you should call
     * {@link #reset() }
     */
    public HeapCommand getCommand(DataBuffer dataBuffer);

    /**
     * Reset command builder<br>
     * <br>
     * Each time that a command is built, this method should be called at
     * least once.
     */
    public void reset();
}

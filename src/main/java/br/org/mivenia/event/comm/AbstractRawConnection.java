package br.org.mivenia.event.comm;

import br.org.mivenia.event.EventLoop;

import java.io.IOException;

/**
 * Abstract implementation of AbstractConnection that keeps a ConnectionChannel
 * reference, and deals with that reference to read and write data. A reader
 * thread polls the channel; when effective data (non NULL and non EMPTY) is
 * read, it is put in the data buffer and the data read event is pushed.
 * If no data is available, the read will be reattempted after, at most,
 * getReadInterval() milliseconds.
 */
public abstract class AbstractRawConnection extends AbstractConnection {

  // ---------------------------------------------------------------- Thread

  /**
   * The read interval for the subclasses.
   */
  private final static long DEFAULT_READ_INTERVAL = 1;

  /** Thread responsible for reading and pushing events. */
  private class ReaderThread extends Thread{
    /** Flag to notify close as soon as thread stops. */
    private volatile boolean notifyUnexpectedClose = true;

    /** Stops the connection thread. */
    public void stopThread(){
      try{
        // The flag is cleared before closing the channel so the reader thread, once it exits, does
        // not push a second CLOSE event.
        boolean _notifyUnexpectedClose = notifyUnexpectedClose;
        notifyUnexpectedClose = false;
        // Closing and notifying under the channel lock wakes a reader blocked in wait so it sees
        // the closed channel and exits.
        synchronized(connectionChannel){
          connectionChannel.close();
          connectionChannel.notify();
        }
        // Joining makes sure the reader has finished before CLOSE is pushed, so no DATA_READ can
        // follow CLOSE.
        if (this.isAlive()){ this.join(); }
        if (_notifyUnexpectedClose){
          notifyEvent(EVT_CLOSE, AbstractRawConnection.this);
        }
      }catch(IOException ex){
        notifyEvent(EVT_ERROR, AbstractRawConnection.this, ex);
      }catch(InterruptedException ex){
        // This is not expected to happen, so it is not
        // silently ignored. A run time error will be thrown.
        throw new RuntimeException(ex);
      }
    }

    @Override
    public void run(){
      // The interval is read once at start; later changes to getReadInterval do not affect a
      // running reader.
      long timeout = getReadInterval();
      while (true){
        byte data[] = null;
        try{
          synchronized(connectionChannel){
            if (!connectionChannel.isOpen()){ break; }
            int ar = connectionChannel.getAvailableRead();
            if (ar == 0){
              // With an interval below 1 the loop spins on the lock without sleeping, re-checking
              // availability immediately.
              if (timeout < 1){ continue; }
              connectionChannel.wait(timeout);
            }else if (ar > 0){
              data = connectionChannel.read();
            }
            // After a wait the channel may have been closed by stopThread; otherwise loop again
            // and re-query availability.
            if (ar == 0){ if (!connectionChannel.isOpen()){ break; } continue; }
          }
          if (data != null){
            // Empty reads are dropped silently and do not fire DATA_READ, but the reader keeps
            // running.
            if (data.length > 0){
              dataBuffer.put(data);
              AbstractRawConnection.this.notifyEvent(EVT_DATA_READ,
                  AbstractRawConnection.this, dataBuffer);
            }
            continue;
          }
        }catch(IOException ex){
          AbstractRawConnection.this.notifyEvent(EVT_ERROR,
              AbstractRawConnection.this, ex);
          break;
        }catch(InterruptedException ex){
          AbstractRawConnection.this.getEventLoop().throwError(ex);
          break;
        }
        // Negative availability or a null read ends the reader.
        break;
      }
      // Reached when the reader ends by itself (channel closed, error, negative availability or
      // null read); only then does the thread report CLOSE and close the channel.
      if (notifyUnexpectedClose){
        notifyEvent(EVT_CLOSE, AbstractRawConnection.this);
        notifyUnexpectedClose = false;
        try{
          connectionChannel.close();
        }catch(IOException tt){
          // This may be unnecessary.
        }
      }
    }
  }


  // -------------------------------------------------------------- Fields

  /** Data buffer. */
  private final DataBuffer dataBuffer = new DataBuffer();

  /** Reader thread. */
  private ReaderThread readerThread;

  /**
   * ConnectionChannel for this connection. It will be set up
   * when this connection is opened.
   */
  private ConnectionChannel connectionChannel;


  // ---------------------------------------------------------------- Methods

  /**
   * Constructor.
   * @param el EventLoop that will conduct this connection.
   */
  public AbstractRawConnection(EventLoop el){
    super(el);
  }

  @Override
  final void doWrite(byte[] data) throws IOException {
    // Being open means the reader thread is alive, so writes are refused before open and after the
    // reader has ended.
    if (!this.isOpen()){
      throw new IllegalStateException(
          "Connection is not open");
    }
    if (data == null || data.length == 0){
      throw new IllegalArgumentException("Null/Empty data");
    }
    connectionChannel.write(data);
    // DATA_WRITE fires only after the channel write returned without throwing.
    this.notifyEvent(EVT_DATA_WRITE, this, data);
  }

  /**
   * @param params Parameters passed to the open method
   * @return The name to be used by the reader thread of this connection.
   * Subclasses may override this to provide a more informative
   * name to the ReaderThread. By default it returns
   * "connection-reader". If NULL or empty, the thread keeps its default name.
   */
  protected String getReaderThreadName(Object... params){
    return "connection-reader";
  }

  /**
   * @return The maximum amount of time, in milliseconds, given to
   * the reader thread to wait for available data. Values below 1
   * make the reader thread poll the channel without waiting.
   * This method returns 1 by default,
   * but subclasses may decide to change this to suit better implementations.
   */
  protected long getReadInterval(){
    return DEFAULT_READ_INTERVAL;
  }

  /**
   * @return Current ConnectionChannel. If Null it means this connection
   * was not open yet. Remember to use synchronized to gain unique access
   * to the stream and perform the intended operation(s) properly.
   */
  ConnectionChannel getEffectiveChannel(){ return this.connectionChannel; }

  /**
   * @return The ConnectionChannel connected to this Connection object. Subclasses
   * must implement this method to connect to whatever real resource is.
   * If this method throws any throwable, the opening is considered to have
   * failed and the open() method pushes an ERROR event.
   * @param params The parameters passed to the open method
   * @throws Throwable If any problem occurs.
   */
  protected abstract ConnectionChannel getChannel(Object... params)
      throws Throwable;

  /**
   * Opens the connection and starts the reader thread. Errors are
   * pushed as an ERROR event.
   * @param params Parameters passed to getChannel.
   */
  protected void open(Object... params){
    try{
      if (this.isOpen()){
        throw new IllegalStateException(
            "Connection is already open");
      }
      // Leftover bytes from a previous session are discarded so the new reader starts with an
      // empty buffer.
      dataBuffer.clear();
      connectionChannel = getChannel(params); // Throws Throwable
      // The channel must be set before the thread starts, because run locks on it immediately.
      readerThread = new ReaderThread();
      String threadName = getReaderThreadName(params);
      // Blank names are ignored; a name with surrounding spaces is used trimmed, e.g. " rx "
      // becomes "rx".
      if (threadName != null && !threadName.trim().isEmpty()){
        readerThread.setName(threadName.trim());
      }
      readerThread.start();
      // OPEN is pushed after the reader starts, so a DATA_READ may already have been queued ahead
      // of it.
      notifyEvent(EVT_OPEN, this);
    }catch(Throwable ex){
      notifyEvent(EVT_ERROR, this, ex);
    }
  }

  @Override
  public boolean isOpen() {
    // Open state is tied to the reader thread's life, not to the channel's own isOpen.
    return readerThread != null && readerThread.isAlive();
  }

  @Override
  public void close() {
    if(isOpen()){
      readerThread.stopThread();
    }
  }

}

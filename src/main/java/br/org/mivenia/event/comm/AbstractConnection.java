package br.org.mivenia.event.comm;

import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventCaller;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;

import java.io.IOException;

/**
 * Abstract class to handle connections logic.
 */
public abstract class AbstractConnection extends EventCaller<ConnectionListener> {

  // ------------------------------------------- Constructor & Initalization

  /**
   * Constructor.
   * @param el EventLoop to run the connection.
   */
  public AbstractConnection(EventLoop el) {
    // Each connection is bound to one EventLoop for its whole life; events it notifies are
    // dispatched there.
    super(el);
  }

  /**
   * Stop the communication just in case it is still open when the
   * EventLoop is stopped.
   */
  @Override
  protected void onEventLoopStop(){
    // Closing only when open avoids a second CLOSE event for a connection already shut down before
    // the loop stopped.
    if (this.isOpen()){
      this.close();
    }
  }


  // --------------------------------------------------------------- Events

  /** Open Event. */
  public final static Event EVT_OPEN = new Event() {
    // For every event below, params[0] must be the connection itself; onEvent runs the
    // connection's own hook, notifyListener then passes the same params to each listener.
    public void onEvent(Object... params) {
      ((AbstractConnection) params[0]).onOpen();
    }
    public void notifyListener(Listener l, Object... params) {
      ((ConnectionListener) l).onOpen(
          ((AbstractConnection) params[0]));
    }
  };

  /** Close Event. */
  public final static Event EVT_CLOSE = new Event() {
    public void onEvent(Object... params) {
      ((AbstractConnection) params[0]).onClose();
    }
    public void notifyListener(Listener l, Object... params) {
      ((ConnectionListener) l).onClose(
          ((AbstractConnection) params[0]));
    }
  };

  /** Data Read. */
  public final static Event EVT_DATA_READ = new Event() {
    // params[1] is the shared DataBuffer, not a copy of the bytes just read; hooks and listeners
    // see whatever is still unconsumed.
    public void onEvent(Object... params) {
      ((AbstractConnection) params[0]).onDataRead(
          (DataBuffer) params[1]);
    }
    public void notifyListener(Listener l, Object... params) {
      ((ConnectionListener) l).onDataRead(
          (AbstractConnection) params[0],
          (DataBuffer) params[1]);
    }
  };

  /** Data Write. */
  public final static Event EVT_DATA_WRITE = new Event() {
    // params[1] is the exact array passed to write, so a caller mutating it afterwards changes
    // what listeners see.
    public void onEvent(Object... params) {
      ((AbstractConnection) params[0]).onDataWrite(
          (byte[]) params[1]);
    }
    public void notifyListener(Listener l, Object... params) {
      ((ConnectionListener) l).onDataWrite(
          (AbstractConnection) params[0],
          (byte[]) params[1]);
    }
  };

  /** Error Event. */
  public final static Event EVT_ERROR = new Event() {
    // params[1] may be any Throwable, including runtime exceptions raised by argument checks in
    // doWrite or open.
    public void onEvent(Object... params) {
      ((AbstractConnection) params[0]).onError((Throwable) params[1]);
    }
    public void notifyListener(Listener l, Object... params) {
      ((ConnectionListener) l).onError(
          (AbstractConnection) params[0],
          (Throwable) params[1]);
    }
  };

  /**
   * This method is called when the connection is open.
   * It may be override by subclasses, but the method
   * onOpen of any Listener will be called as well.
   */
  protected void onOpen(){}

  /**
   * This method is called when the connection is closed.
   * It may be override by subclasses, but the method
   * onClose of any Listener will be called as well.
   */
  protected void onClose(){}

  /**
   * This method is called when new data is available
   * on the data buffer.
   * It may be override by subclasses, but the method
   * onDataRead of any Listener will be called as well.
   * @param data DataBuffer read.
   */
  protected void onDataRead(DataBuffer data){}

  /**
   * This method is called after data is sent.
   * It may be override by subclasses, but the method
   * onDataWrite of any Listener will be called as well.
   * @param data The data that was sent.
   */
  protected void onDataWrite(byte[] data){}

  /**
   * This method is called when an error occurs.
   * It may be override by subclasses, but the method
   * onError of any Listener will be called as well.
   * @param ex The exception thrown.
   */
  protected void onError(Throwable ex){}


  // -------------------------------------------------------- Communication


  /**
   * As soon as the following method returns, the data byte
   * array must have been written to the connection. Implementation
   * of this method must throw an exception to signalize that
   * data was not sent successfully.
   * Data and data length should be checked before write.
   * @param data Data to write.
   * @throws IOException If an exception occurred due to communication failure.
   */
  abstract void doWrite(byte[] data) throws IOException;
  
  /**
   * This method will write the specified data to the connection.
   * If an error occur (connection not open, data null or with length zero,
   * or an exception is thrown from the write operation)
   * this method will push an ERROR event.
   * @param data Data to write.
   * @return true if the data was written, false if an error occurred.
   */
  public final boolean write(byte[] data) {
    // Every failure, checked or not, is turned into an ERROR event plus a false return; write
    // itself never throws.
    try{
      this.doWrite(data);
      return true;
    }catch(Throwable ex){
      this.notifyEvent(EVT_ERROR, this, ex);
      return false;
    }
  }


  // ----------------------------------------- Connect, Status & Disconnect



  /**
   * @return true if this connection is open, false otherwise.
   */
  abstract public boolean isOpen();

  /**
   * Closes the connection. If any error occur, an ERROR event
   * will be pushed. If no error occur, the CLOSE event is pushed.
   */
  abstract public void close();



}

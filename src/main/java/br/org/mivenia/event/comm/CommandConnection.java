package br.org.mivenia.event.comm;

import br.org.mivenia.event.Event;
import br.org.mivenia.event.Listener;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * This class uses an incapsulated AbstractRawConnection to
 * turn data into Command events. It relies on AbstractRawConnection
 * to inject data into the DataBuffer to create commands in the one
 * direction, and relies on AbstracRawConnection to let Commands get
 * written to a byte stream in the other direction. By default, commands
 * are SimpleCommands, discrete data blocks of unknown nature ready to
 * be read. To use other commands, a subclass of this class must be created
 * where getCommandBuilder() is overriden to return a builder of any other
 * custom Command.
 */
public class CommandConnection extends AbstractConnection {

  /** Default type of the command builder. */
  private final CommandBuilder DEFAULT_COMMAND_BUILDER =
      new SimpleCommand.SimpleCommandBuilder();


  // --------------------------------------------------------------- Field(s)

  /** Wrapped raw connection. */
  private final AbstractRawConnection rawConnection;

  /** Wrappers made for plain ConnectionListeners, so they can be removed. */
  private final Map<ConnectionListener, CommandListener> wrappedListeners =
      Collections.synchronizedMap(new IdentityHashMap<ConnectionListener, CommandListener>());


  // -------------------------------------------------------------- Event(s)

  /**
   * Notifies the complete read of a new Command.
   * params contain the CommandConnection that is notifying
   * and the Command which was read.
   */
  public final static Event EVT_COMMAND_READ = new Event() {
    // A null command or connection in params makes the subclass hook be skipped instead of failing
    // the event.
    public void onEvent(Object... params) {
      try{
        ((CommandConnection) params[0]).onCommandRead((Command) params[1]);
      }catch(NullPointerException logic){
        // The NullPointerException will be silently ignored.
      }
    }
    public void notifyListener(Listener l, Object... params) {
      ((CommandListener) l).onCommandRead(
          ((CommandConnection) params[0]),
          ((Command) params[1]));
    }
  };

  /**
   * Notifies write of the command passed as parameter.
   * Params contain the CommandConnection that is notifying
   * and the Command which was written.
   */
  public final static Event EVT_COMMAND_WRITE = new Event() {
    public void onEvent(Object... params) {
      ((CommandConnection) params[0]).onCommandWrite((Command) params[1]);
    }
    public void notifyListener(Listener l, Object... params) {
      ((CommandListener) l).onCommandWrite(
          (CommandConnection) params[0],
          (Command) params[1]);
    }
  };

  /** Listener of any event that might occur in the wrappee connection. */
  private final ConnectionListener wrapperListener =
    new ConnectionListener(){
    @Override public void onDataRead(AbstractConnection connection,
        DataBuffer data) {
      notifyEvent(EVT_DATA_READ, CommandConnection.this, data);
    }

    @Override public void onOpen(AbstractConnection connection) {
      notifyEvent(EVT_OPEN, CommandConnection.this);
    }

    @Override public void onClose(AbstractConnection connection) {
      notifyEvent(EVT_CLOSE, CommandConnection.this);
    }

    @Override public void onDataWrite(AbstractConnection connection,
        byte[] data) {
      notifyEvent(EVT_DATA_WRITE, CommandConnection.this, data);
    }

    @Override
    public void onError(AbstractConnection connection, Throwable error) {
      notifyEvent(EVT_ERROR, CommandConnection.this, error);
    }
  };


  // ------------------------------------------------------------- Method(s)

  /** Constructor.
   * @param rawConnection The raw connection that will be wrapped in
   * this Command Connection.
   */
  public CommandConnection(AbstractRawConnection rawConnection){
    super(rawConnection.getEventLoop());
    // Every raw event is re-notified with this CommandConnection as source, so listeners never see
    // the wrapped connection directly.
    rawConnection.addListener(wrapperListener);
    this.rawConnection = rawConnection;
  }

  @Override
  final void doWrite(byte[] data) throws IOException {
    // Byte writes go through the raw connection, so its open and null/empty checks and its
    // DATA_WRITE event apply.
    this.getRawConnection().doWrite(data);
  }


  /**
   * @return CommandBuilder for this connection. As its name suggest,
   * it defines how to build commands from the received data. This
   * method is called when the connection is open and on each data read.
   */
  protected CommandBuilder getCommandBuilder(){
    return DEFAULT_COMMAND_BUILDER;
  }

  /** Resets the command builder when the connection is open. */
  @Override
  protected void onOpen() {
    super.onOpen();
    // Reset on open so partial data from an earlier session cannot leak into the first command.
    getCommandBuilder().reset();
  }

  /** Builds commands out of the data read and notifies each of them. */
  @Override
  protected void onDataRead(DataBuffer data) {
    super.onDataRead(data);
    CommandBuilder cmdBuilder = getCommandBuilder();
    // Runs at least once and repeats while bytes remain, so several commands arriving in one read
    // each get their own event.
    do {
      long before = data.available();
      try{
        // The builder must consume bytes from the buffer or make available reach 0; a builder that
        // consumes nothing ends this loop until the next read.
        if (cmdBuilder.canBuild(data)){
          notifyEvent(EVT_COMMAND_READ, this,
              cmdBuilder.getCommand(data));
          cmdBuilder.reset();
        }
      }catch(Throwable t){
        // A failing builder produces an ERROR event per iteration; the loop stops if it consumed nothing.
        this.notifyEvent(EVT_ERROR, this, t);
      }
      if (data.available() == before) {
        break;
      }
    } while (data.available() != 0);
  }


  // ----------------------------------------------------------- Subclasses

  /**
   * This method is called when a complete command is read.
   * Subclasses may override it.
   * @param command Commands read.
   */
  protected void onCommandRead(Command command){}

  /**
   * This method is called when a complete command is written.
   * Subclasses may override it.
   * @param command Commands written.
   */
  protected void onCommandWrite(Command command){}


  // ----------------------------------------------------- Getter(s) function

  public AbstractRawConnection getRawConnection(){
    return rawConnection;
  }


  // ---------------------------------------------------------- Writing logic


  /**
   * Writes the command to the channel of the raw connection.
   * @param command Command to write.
   * @return true if the command was written, false if an error
   * occurred (an ERROR event is pushed in that case).
   */
  public boolean writeCommand(Command command){
    try{
      if (command == null){
        throw new IllegalArgumentException("Command cannot be null");
      }
      // The command writes straight to the raw channel, bypassing doWrite, so no open check or
      // DATA_WRITE event applies; a null channel before the first open ends up as an ERROR event.
      command.write(getRawConnection().getEffectiveChannel());
      notifyEvent(EVT_COMMAND_WRITE, this, command);
      return true;
    }catch(Throwable ex){
      notifyEvent(EVT_ERROR, CommandConnection.this, ex);
      return false;
    }
  }


  // ------------------------------------------- Override with more staticly

  /**
   * @param l Listener that will be added.
   * @param prepend If true, the listener will be pushed to front,
   * otherwise will be pushed to back.
   */
  public void addListener(CommandListener l, boolean prepend) {
    super.addListener(l, prepend);
  }

  /**
   * @param l Listener that will be added with prepend set to false.
   */
  public final void addListener(CommandListener l) {
    this.addListener(l, false);
  }

  /**
   * @param l Listener that will be added with prepend set to true.
   */
  public final void prependListener(CommandListener l) {
    this.addListener(l, true);
  }

  @Override
  public final void addListener(ConnectionListener l, boolean prepend) {
    CommandListener cl;
    // Plain ConnectionListeners are wrapped so every stored listener can be cast to
    // CommandListener when command events are dispatched.
    if (!(l instanceof CommandListener)){
      cl = new CommandListener.CommandListenerWrapper(l);
      wrappedListeners.put(l, cl);
    }else{
      cl = (CommandListener) l;
    }
    this.addListener(cl, prepend);
  }

  /**
   * @param l Listener that will be removed.
   */
  public void removeListener(CommandListener l) {
    super.removeListener(l);
  }

  /** {@inheritDoc} */
  @Override
  public final void removeListener(ConnectionListener l) {
    // A plain listener is removed through the wrapper made when it was added.
    if (l instanceof CommandListener){
      this.removeListener((CommandListener) l);
    }else{
      CommandListener wrapper = wrappedListeners.remove(l);
      if (wrapper != null){
        this.removeListener(wrapper);
      }
    }
  }

  @Override
  public boolean isOpen() {
    return getRawConnection().isOpen();
  }

  @Override
  public void close() {
    getRawConnection().close();
  }

}

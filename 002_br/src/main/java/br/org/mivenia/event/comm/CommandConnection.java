/*
 * Adapts a RawConnection into a connection that decodes and sends commands. The constructor
 * registers an internal listener on the raw connection, and that listener re-raises each raw event
 * through notifyEvent with this object as the source, so this object's hooks and listeners see it.
 * Incoming bytes are passed to a CommandBuilder, and each finished command is raised as
 * EVT_COMMAND_READ. Byte writes, isOpen and close are delegated to the raw connection. Plain
 * ConnectionListeners are wrapped as CommandListeners, and the wrappers are remembered so the
 * listeners can be removed later.
 */
package br.org.mivenia.event.comm;

import br.org.mivenia.event.Event;
import br.org.mivenia.event.Listener;

import java.io.IOException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class CommandConnection extends Connection {

    /**
     * The data array carries the connection at index 0 and the command at index 1. notifyListener
     * hands them to a CommandListener, and onEvent hands the command to the connection's
     * onCommandRead hook.
     */
    public static final Event EVT_COMMAND_READ = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((CommandListener)listener).onCommandRead((CommandConnection)data[0], (Command)data[1]);
        }

        @Override
        public void onEvent(Object ... data) {
            try {
                ((CommandConnection)data[0]).onCommandRead((Command)data[1]);
            } catch (NullPointerException npe) { //Unexpected error!
            }
        }
    };

    /**
     * Uses the same data layout as EVT_COMMAND_READ, that is connection then command, and reaches
     * onCommandWrite on both the listener and the connection.
     */
    public static final Event EVT_COMMAND_WRITE = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((CommandListener)listener).onCommandWrite((CommandConnection)data[0], (Command)data[1]);
        }

        @Override
        public void onEvent(Object ... data) {
            ((CommandConnection)data[0]).onCommandWrite((Command)data[1]);
        }
    };

    /**
     * This is a single static instance, returned for every connection that does not override
     * getCommandBuilder.
     */
    private static final CommandBuilder DEFAULT_COMMAND_BUILDER = new SimpleCommand.SimpleCommandBuilder();

    private final RawConnection rawConnection;

    /**
     * Maps each plain listener to the wrapper made for it, so removeListener can find that
     * wrapper. The identity map matches the exact listener object, so a listener's equals or
     * hashCode does not affect lookup. The synchronized view guards put and remove from concurrent
     * callers.
     */
    private final Map<ConnectionListener, CommandListener> wrappedListeners =
            Collections.synchronizedMap(new IdentityHashMap<ConnectionListener, CommandListener>());

    /**
     * Registered on the raw connection, it turns each raw event into the same event on this
     * connection. The raw connection argument is replaced by CommandConnection.this.
     */
    private final ConnectionListener wrapperListener = new ConnectionListener() {

        @Override
        public void onDataRead(Connection connection, DataBuffer buffer) {
            CommandConnection.this.notifyEvent(EVT_DATA_READ, CommandConnection.this, buffer);
        }

        @Override
        public void onOpen(Connection connection) {
            CommandConnection.this.notifyEvent(EVT_OPEN, CommandConnection.this);
        }

        @Override
        public void onClose(Connection connection) {
            CommandConnection.this.notifyEvent(EVT_CLOSE, CommandConnection.this);
        }

        @Override
        public void onDataWrite(Connection connection, byte[] data) {
            CommandConnection.this.notifyEvent(EVT_DATA_WRITE, CommandConnection.this, data);
        }

        @Override
        public void onError(Connection connection, Throwable ex) {
            CommandConnection.this.notifyEvent(EVT_ERROR, CommandConnection.this, ex);
        }
    };

    public CommandConnection(RawConnection rawConnection) {
        // Uses the raw connection's event loop, so events from both objects are dispatched on the
        // same loop.
        super(rawConnection.getEventLoop());
        rawConnection.addListener(wrapperListener);
        this.rawConnection = rawConnection;
    }

    @Override
    final void doWrite(byte[] data) throws IOException {
        getRawConnection().doWrite(data);
    }

    protected CommandBuilder getCommandBuilder() {
        return DEFAULT_COMMAND_BUILDER;
    }

    /**
     * Resets the builder on every open, so partial decoding state left from an earlier session is
     * not carried into the new one.
     */
    @Override
    protected void onOpen() {
        super.onOpen();
        getCommandBuilder().reset();
    }

    @Override
    protected void onDataRead(DataBuffer buffer) {
        super.onDataRead(buffer);
        CommandBuilder _cmdBuilder = getCommandBuilder();
        // Keeps decoding while bytes remain, so one read can yield several commands; it stops when
        // the builder consumes no bytes while canBuild is false.
        do {
            try {
                // The size before the attempt lets the loop tell whether canBuild consumed any
                // bytes when it returns false.
                final long _before = buffer.available();
                if (_cmdBuilder.canBuild(buffer)) {
                    notifyEvent(EVT_COMMAND_READ, this, _cmdBuilder.getCommand(buffer));
                    // The builder is reset after each command, as its contract requires, before
                    // the next command in the same buffer is tried.
                    _cmdBuilder.reset();
                } else if (buffer.available() == _before) {
                    break;
                }
            } catch (Throwable t) {
                // A failure is reported and the loop continues while bytes remain.
                notifyEvent(EVT_ERROR, this, t);
            }
        } while (buffer.available() != 0);
    }

    protected void onCommandRead(Command command) {}

    protected void onCommandWrite(Command command) {}

    public RawConnection getRawConnection() {
        return rawConnection;
    }

    /**
     * Sends the command by calling command.write directly on the raw connection's channel,
     * bypassing Connection.write. Both a null command and a write failure are raised as EVT_ERROR
     * and return false. EVT_COMMAND_WRITE is raised only after a successful write.
     */
    public boolean writeCommand(Command command) {
        try {
            if (command == null) {
                throw new IllegalArgumentException("Command cannot be null");
            }
            command.write(getRawConnection()._getEffectiveChannel());
            notifyEvent(EVT_COMMAND_WRITE, this, command);
            return true;
        } catch (Throwable ex) {
            notifyEvent(EVT_ERROR, this, ex);
            return false;
        }
    }

    public void addListener(CommandListener listener, boolean prepend) {
        super.addListener(listener, prepend);
    }

    public final void addListener(CommandListener listener) {
        addListener(listener, false);
    }

    public final void prependListener(CommandListener listener) {
        addListener(listener, true);
    }

    @Override
    public final void addListener(ConnectionListener listener, boolean prepend) {
        CommandListener cmdListener;
        if (!(listener instanceof CommandListener)) {
            cmdListener = new CommandListener.CommandListenerWrapper(listener);
            wrappedListeners.put(listener, cmdListener);
        } else {
            cmdListener = (CommandListener)listener;
        }
        addListener(cmdListener, prepend);
    }

    public void removeListener(CommandListener listener) {
        super.removeListener(listener);
    }

    @Override
    public final void removeListener(ConnectionListener listener) {
        // A listener that is not a CommandListener is removed through the wrapper made at
        // registration.
        if (listener instanceof CommandListener) {
            removeListener((CommandListener)listener);
        } else {
            // Removing the entry here means a second removal of the same listener finds no wrapper
            // and does nothing.
            CommandListener wrapper = wrappedListeners.remove(listener);
            if (wrapper != null) {
                removeListener(wrapper);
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

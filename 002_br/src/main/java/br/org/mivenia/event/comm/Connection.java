/*
 * Base class for connections driven by an event loop. Each static Event reads the connection from
 * index 0 of its data array. notifyListener calls the matching ConnectionListener callback, and
 * onEvent calls the connection's own protected hook with the remaining arguments. Subclasses
 * supply doWrite, isOpen and close, while write wraps doWrite so failures become EVT_ERROR instead
 * of exceptions.
 */
package br.org.mivenia.event.comm;

import br.org.mivenia.event.Event;
import br.org.mivenia.event.EventCaller;
import br.org.mivenia.event.EventLoop;
import br.org.mivenia.event.Listener;

import java.io.IOException;

public abstract class Connection extends EventCaller<ConnectionListener> {

    public static final Event EVT_OPEN = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((ConnectionListener)listener).onOpen((Connection)data[0]);
        }

        @Override
        public void onEvent(Object ... data) {
            ((Connection)data[0]).onOpen();
        }
    };

    public static final Event EVT_CLOSE = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((ConnectionListener)listener).onClose((Connection)data[0]);
        }

        @Override
        public void onEvent(Object ... data) {
            ((Connection)data[0]).onClose();
        }
    };


    public static final Event EVT_DATA_READ = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((ConnectionListener)listener).onDataRead((Connection)data[0], (DataBuffer)data[1]);
        }

        @Override
        public void onEvent(Object ... data) {
            ((Connection)data[0]).onDataRead((DataBuffer)data[1]);
        }
    };

    public static final Event EVT_DATA_WRITE = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((ConnectionListener)listener).onDataWrite((Connection)data[0], (byte[])data[1]);
        }

        @Override
        public void onEvent(Object ... data) {
            ((Connection)data[0]).onDataWrite((byte[])data[1]);
        }
    };

    public static final Event EVT_ERROR = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... data) {
            ((ConnectionListener)listener).onError((Connection)data[0], (Throwable)data[1]);
        }

        @Override
        public void onEvent(Object ... data) {
            ((Connection)data[0]).onError((Throwable)data[1]);
        }
    };

    public Connection(EventLoop loop) {
        super(loop);
    }

    @Override
    protected void onEventLoopStop() {
        if (isOpen()) {
            close();
        }
    }

    protected void onOpen() {}

    protected void onClose() {}

    protected void onDataRead(DataBuffer buffer) {}

    protected void onDataWrite(byte[] data) {}

    protected void onError(Throwable ex) {}

    /**
     * Package-private, so only classes in this package can implement the actual byte transport.
     */
    abstract void doWrite(byte[] data) throws IOException;

    /**
     * Any Throwable from doWrite, including unchecked ones, is raised as EVT_ERROR with this
     * connection, and false is returned.
     */
    public final boolean write(byte[] data) {
        try {
            doWrite(data);
            return true;
        } catch (Throwable ex) {
            notifyEvent(EVT_ERROR, this, ex);
            return false;
        }
    }

    public abstract boolean isOpen();

    public abstract void close();
}

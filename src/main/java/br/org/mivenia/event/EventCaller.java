/*
 * Keeps an ordered list of listeners of type T and dispatches events to them on the owning
 * EventLoop. notifyEvent only enqueues the work; when it runs, the event's own onEvent fires
 * first, then notifyListener for each listener registered at that moment, in list order.
 * Registration and removal hold the list's monitor and may be called from any thread.
 */
package br.org.mivenia.event;

import java.util.LinkedList;
import java.util.List;

public class EventCaller<T extends Listener> extends AbstractEventBasedObject {
    private final List<T> listeners = new LinkedList<T>();

    EventCaller(EventLoop eventLoop, boolean registerStopListener) {
        super(eventLoop, registerStopListener);
    }

    public EventCaller(EventLoop eventLoop) {
        this(eventLoop, true);
    }

    /**
     * Rejects null and any listener already present by equals; prepend puts the listener at index
     * 0 so it is notified before the others.
     */
    public void addListener(T listener, boolean prepend) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                throw new IllegalArgumentException("Listener already registered");
            }
            int index = prepend ? 0 : listeners.size();
            listeners.add(index, listener);
        }
    }

    public final void prependListener(T listener) {
        addListener(listener, true);
    }

    public final void addListener(T listener) {
        addListener(listener, false);
    }

    public void removeListener(T listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                throw new IllegalArgumentException("Listener is not registered");
            }
            listeners.remove(listener);
        }
    }

    public final void notifyEvent(Event event, Object... args) {
        if (event == null) {
            throw new IllegalArgumentException("Event cannot be null");
        }
        final Event fEvent = event;
        final Object[] fArgs = args;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fEvent.onEvent(fArgs);
                synchronized (listeners) {
                    // Iterates over a copy, so a listener may add or remove listeners during
                    // notification without a ConcurrentModificationException; the monitor is
                    // reentrant, so such calls on this thread do not block.
                    for (Listener listener : new LinkedList<T>(listeners)) {
                        fEvent.notifyListener(listener, fArgs);
                    }
                }
            }

            @Override
            public String toString() {
                return "notify-runnable";
            }
        };
        // From the loop thread the work joins the running event's queue; from any other thread it
        // becomes a new event at the tail.
        getEventLoop().invokeLater(runnable);
    }
}

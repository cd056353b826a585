/*
 * Keeps an ordered list of listeners for one kind of event and delivers events to them on an event
 * loop. Listeners are added at the front or back and removed under a lock on the list. notifyEvent
 * only queues a task. That task later runs on the loop's thread, first calling the event's own
 * handler and then notifying each listener in list order.
 */
package br.org.mivenia.event;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EventCaller<T extends Listener> extends EventBasedObject
{
    private final List<T> listeners = new LinkedList<T>();

    /**
     * The flag goes to the base constructor; false skips registering a stop listener on the loop,
     * which the loop's own caller needs.
     */
    EventCaller(EventLoop eventLoop, boolean registerStopListener)
    {
        super(eventLoop, registerStopListener);
    }

    public EventCaller(EventLoop eventLoop)
    {
        this(eventLoop, true);
    }

    public void addListener(T listener, boolean prepend)
    {
        if(listener == null)
            throw new IllegalArgumentException(
                    "Listener cannot be null"
            );

        synchronized(this.listeners)
        {
            // contains compares with equals, so a listener equal to one already registered is
            // rejected as a duplicate.
            if(this.listeners.contains(listener))
            {
                throw new IllegalArgumentException(
                        "Listener already registered"
                );
            }

            // Example: with [a, b], prepend gives [x, a, b] and append, where the index equals the
            // size, gives [a, b, x].
            int index = prepend ? 0 : this.listeners.size();

            this.listeners.add(index, listener);
        }
    }

    public final void prependListener(T listener)
    {
        this.addListener(listener, true);
    }

    public final void addListener(T listener)
    {
        this.addListener(listener, false);
    }

    public void removeListener(T listener)
    {
        if(listener == null)
            throw new IllegalArgumentException(
                    "Listener cannot be null"
            );

        synchronized(this.listeners)
        {
            // Removing a listener that was never added throws instead of being ignored.
            if(!this.listeners.contains(listener))
            {
                throw new IllegalArgumentException(
                        "Listener is not registered"
                );
            }

            this.listeners.remove(listener);
        }
    }

    public final void notifyEvent(Event event, Object... args)
    {
        if(event == null)
            throw new IllegalArgumentException(
                    "Event cannot be null"
            );

        final Event fEvent = event;
        // args may be null or empty; it is passed unchanged to both onEvent and notifyListener.
        final Object[] fArgs = args;

        Runnable runnable = new Runnable()
        {
            @SuppressWarnings("synthetic-access")
            @Override
            public void run()
            {
                // The event's own handler runs before any listener, on the loop thread.
                fEvent.onEvent(fArgs);

                // The list is copied under the lock and notified outside it, so a listener may
                // add or remove listeners from inside its callback; such changes apply from the
                // next event.
                List<T> snapshot;
                synchronized(EventCaller.this.listeners)
                {
                    snapshot = new ArrayList<T>(EventCaller.this.listeners);
                }
                for(T listener : snapshot)
                    fEvent.notifyListener(listener, fArgs);
            }

            @Override
            public String toString()
            {
                return "notify-runnable";
            }
        };

        // Nothing is delivered during this call. From the loop thread the task joins the event
        // being dispatched; from any other thread it is queued as a new event.
        this.getEventLoop().invokeLater(runnable);
    }
}

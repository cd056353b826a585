/*
 * Base for objects bound to one event loop, which is fixed at construction and cannot be null. By
 * default a listener is registered so that the onEventLoopStop hook runs when the loop stops.
 */
package br.org.mivenia.event;

public abstract class EventBasedObject
{
    private final EventLoop eventLoop;

    /**
     * Package-private, so classes in this package can pass false and skip the stop listener.
     */
    EventBasedObject(EventLoop eventLoop, boolean registerStopListener)
    {
        if(eventLoop == null)
            throw new IllegalArgumentException("Event-loop cannot be null");

        if(registerStopListener)
        {
            eventLoop.addListener(
                    new EventLoopListener.EventLoopAdapter()
                    {
                        @Override
                        public void onStop(EventLoop eventLoop)
                        {
                            EventBasedObject.this.onEventLoopStop();
                        }
                    }
            );
        }

        this.eventLoop = eventLoop;
    }

    public EventBasedObject(EventLoop eventLoop)
    {
        this(eventLoop, true);
    }

    public final EventLoop getEventLoop()
    {
        return this.eventLoop;
    }

    protected void onEventLoopStop()
    {
    }
}

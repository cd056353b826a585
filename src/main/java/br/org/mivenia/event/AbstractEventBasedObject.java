/*
 * Base class for objects bound to one non-null EventLoop; by default it registers a listener so
 * that subclasses get onEventLoopStop when that loop stops.
 */
package br.org.mivenia.event;

public abstract class AbstractEventBasedObject {
    private final EventLoop eventLoop;

    /**
     * EventLoop's own EventCaller passes false: registering there would call addListener on the
     * loop's caller field before it is assigned.
     */
    AbstractEventBasedObject(EventLoop eventLoop, boolean registerStopListener) {
        if(eventLoop == null){
            throw new IllegalArgumentException("Event-loop cannot be null");
        }
        if(registerStopListener){
            eventLoop.addListener(new EventLoopListener.EventLoopAdapter(){
                @Override
                public void onStop(EventLoop eventLoop) {
                    onEventLoopStop();
                }
            });
        }
        this.eventLoop = eventLoop;
    }

    public AbstractEventBasedObject(EventLoop eventLoop) {
        this(eventLoop, true);
    }

    public final EventLoop getEventLoop() {
        return eventLoop;
    }

    protected void onEventLoopStop(){
    }
}

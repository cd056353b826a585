/*
 * Adapts a TimerTask so each timer firing queues onTimeout on an EventLoop, and the callback runs
 * on the loop thread instead of the timer thread.
 */
package br.org.mivenia.event;

import java.util.TimerTask;

public abstract class AbstractTimerTask extends TimerTask {
    private final EventLoop eventLoop;

    public AbstractTimerTask(EventLoop eventLoop) {
        if(eventLoop == null){
            throw new IllegalArgumentException("Event loop cannot be null");
        }
        this.eventLoop = eventLoop;
    }

    public EventLoop getEventLoop() {
        return eventLoop;
    }

    public abstract void onTimeout();

    @Override
    public final void run() {
        getEventLoop().invokeLater(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        });
    }
}

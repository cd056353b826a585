/*
 * Adapts java.util.TimerTask to an event loop. The timer thread's run only queues onTimeout, so
 * onTimeout itself runs on the loop thread.
 */
package br.org.mivenia.event;

public abstract class TimerTask
extends java.util.TimerTask
{
    private final EventLoop eventLoop;

    public TimerTask(EventLoop eventLoop)
    {
        if(eventLoop == null)
            throw new IllegalArgumentException("Event loop cannot be null");

        this.eventLoop = eventLoop;
    }

    public EventLoop getEventLoop()
    {
        return this.eventLoop;
    }

    public abstract void onTimeout();

    @Override
    public final void run()
    {
        // Final, so subclasses put their work in onTimeout and the handoff to the loop always
        // happens.
        this.getEventLoop().invokeLater(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        TimerTask.this.onTimeout();
                    }
                }
        );
    }
}

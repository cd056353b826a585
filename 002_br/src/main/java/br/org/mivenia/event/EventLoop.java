/*
 * Runs a single worker thread that takes queued events one at a time and runs them, and notifies
 * registered listeners when the loop starts and stops. Other threads hand in work through
 * invokeLater, which adds an event to the shared queue and wakes the worker. Work submitted from
 * the worker itself is attached to the event being dispatched, so it runs before the next queued
 * event. All queue access is guarded by the queue's monitor, which the worker also waits on when
 * idle. Stopping sets a flag, wakes the worker, fires the stop event and drains whatever is still
 * queued.
 */
package br.org.mivenia.event;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class EventLoop implements Executor
{
    /**
     * Expects the loop as args[0]. onEvent runs the loop's onStart hook, and then each listener
     * gets onStart; every listener must be an EventLoopListener or the cast fails.
     */
    public static final Event EVT_START =
            new Event()
            {
                @Override
                public void notifyListener(Listener listener, Object... args)
                {
                    ((EventLoopListener)listener).onStart((EventLoop)args[0]);
                }

                @Override
                public void onEvent(Object... args)
                {
                    ((EventLoop)args[0]).onStart();
                }
            };

    /**
     * Same shape as the start event, calling onStop on the loop and then on each listener.
     */
    public static final Event EVT_STOP =
            new Event()
            {
                @Override
                public void notifyListener(Listener listener, Object... args)
                {
                    ((EventLoopListener)listener).onStop((EventLoop)args[0]);
                }

                @Override
                public void onEvent(Object... args)
                {
                    ((EventLoop)args[0]).onStop();
                }
            };

    /**
     * One queued unit of work: the main runnable plus follow-up runnables added while it is the
     * current event, run after it in insertion order.
     */
    private static class CoreEvent
    {
        public final Runnable runnable;
        public final List<Runnable> queue = new LinkedList<Runnable>();

        private final String name;

        CoreEvent(Runnable runnable, String name)
        {
            this.runnable = runnable;
            this.name = name;
        }

        public CoreEvent(Runnable runnable)
        {
            this(runnable, null);
        }

        public void appendRunnable(Runnable runnable)
        {
            this.queue.add(runnable);
        }

        @Override
        public String toString()
        {
            // A null or blank name falls back to Object's default string.
            if((this.name != null) && !this.name.trim().isEmpty())
                return this.name;

            return super.toString();
        }
    }

    /**
     * Marker wrapper that lets invokeLater recognise runnables it has already wrapped; run only
     * delegates.
     */
    private static class EventRunnable
    implements Runnable
    {
        private final Runnable wrappedRunnable;

        public EventRunnable(Runnable wrappedRunnable)
        {
            this.wrappedRunnable = wrappedRunnable;
        }

        public Runnable getWrappedRunnable()
        {
            return this.wrappedRunnable;
        }

        @Override
        public void run()
        {
            this.getWrappedRunnable().run();
        }
    }

    public static class EventError
    extends RuntimeException
    {
        /**
         * When no trace is supplied, the error keeps its own stack trace taken at construction.
         */
        private final StackTraceElement[] callerStackTrace;

        public EventError(Throwable cause)
        {
            super(cause);

            this.callerStackTrace = this.getStackTrace();
        }

        public EventError(Throwable cause, StackTraceElement[] callerStackTrace)
        {
            super(cause);

            this.callerStackTrace = callerStackTrace;
        }

        public StackTraceElement[] getCallerStackTrace()
        {
            return this.callerStackTrace;
        }
    }

    /**
     * Returns the current thread's frames, including the frames of this call itself.
     */
    public static StackTraceElement[] getStackTrace()
    {
        return Thread.currentThread().getStackTrace();
    }

    private class LoopThread
    extends Thread
    {
        /**
         * volatile because other threads set it and the loop thread reads it without holding the
         * queue lock.
         */
        private volatile boolean stop = false;

        /**
         * Stays true until the stop event has been fired, so the stop event and the final drain
         * happen once: either at the end of run or inside stopThread when it is called on the loop
         * thread.
         */
        private volatile boolean notifyUnexpectedStop = true;

        private void stopThread()
        {
            // Read before it is cleared. Example: a first call on the loop thread sees true and
            // fires the stop event; a second call sees false and fires nothing.
            boolean wasAlive = this.notifyUnexpectedStop;

            if(Thread.currentThread() == this)
                this.notifyUnexpectedStop = false;

            this.stop = true;

            // Wakes the loop if it is waiting on an empty queue, so that it sees the flag.
            synchronized(EventLoop.this.eventQueue)
            {
                EventLoop.this.eventQueue.notify();
            }

            try
            {
                // join is skipped on the loop thread itself, since a thread joining itself would
                // block forever. From another thread the call returns only after the loop thread
                // has finished its own stop handling.
                if(this.isAlive() && (Thread.currentThread() != this))
                    this.join();

                // On the loop thread the stop notification joins the current event and
                // processQueue runs it at once with all pending work. run will not notify again,
                // because the flag is now cleared.
                if(wasAlive && (Thread.currentThread() == this))
                {
                    // notify stop event
                    EventLoop.this.eventCaller.notifyEvent(
                            EventLoop.EVT_STOP,
                            EventLoop.this
                    );

                    // run remaining actions on stop signal
                    EventLoop.this.processQueue();
                }
            }
            catch(InterruptedException ex)
            {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public void run()
        {
            // notify start event
            EventLoop.this.__addRunnableToCurrentEvent(
                    0,
                    new Runnable()
                    {
                        @SuppressWarnings("synthetic-access")
                        @Override
                        public void run()
                        {
                            EventLoop.this.eventCaller.notifyEvent(
                                    EventLoop.EVT_START,
                                    EventLoop.this
                            );
                        }
                    }
            );

            /*
             *  Main event loop
             */
            while(!this.stop)
            {
                synchronized(EventLoop.this.eventQueue)
                {
                    try
                    {
                        // wait if no more events are defined
                        if(EventLoop.this.eventQueue.isEmpty() && !this.stop)
                        {
                            // Cleared before waiting, so a wake-up with nothing to take leaves no
                            // event to dispatch and the previous event is not run a second time.
                            EventLoop.this.currentEvent = null;

                            EventLoop.this.eventQueue.wait();
                        }

                        if(this.stop)
                            break;

                        // The queue can still be empty after a wake-up, for example a spurious
                        // one.
                        if(!EventLoop.this.eventQueue.isEmpty())
                            EventLoop.this.currentEvent =
                                    EventLoop.this.eventQueue.remove(0);
                    }
                    catch(InterruptedException ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }

                if(EventLoop.this.currentEvent == null)
                    continue;

                try
                {
                    // dispatch event
                    EventLoop.this.__processEvent(
                            EventLoop.this.currentEvent
                    );
                }
                catch(Throwable t)
                {
                    // If onUncaughtError returns true the error is dropped and the loop goes on;
                    // otherwise the error is kept for startAndWait and the loop ends.
                    if(EventLoop.this.onUncaughtError(t))
                        continue;

                    EventLoop.this.uncaughtError = t;

                    // thread maybe killed!
                    break;
                }
            }

            // Reached after a stop from another thread or an unhandled error. The stop event and
            // the final drain then run here on the loop thread.
            if(this.notifyUnexpectedStop)
            {
                // notify stop event
                EventLoop.this.eventCaller.notifyEvent(
                        EventLoop.EVT_STOP,
                        EventLoop.this
                );

                // run all actions queued up on stop event
                EventLoop.this.processQueue();

                // clear unexpected stop flag
                this.notifyUnexpectedStop = false;
            }
        }
    }

    /**
     * Pending events in FIFO order. Its monitor guards the queue; the loop thread waits on it and
     * submitters notify it.
     */
    private final List<CoreEvent> eventQueue = new LinkedList<CoreEvent>();

    /**
     * Built with false because registering a stop listener would call back into this loop's
     * addListener while this field is still null.
     */
    private final EventCaller<EventLoopListener> eventCaller =
            new EventCaller<EventLoopListener>(this, false);

    private final String name;

    public EventLoop()
    {
        this("event-loop");
    }

    public EventLoop(String name)
    {
        if((name == null) || (name.trim().isEmpty()))
            throw new IllegalArgumentException("Null/Empty name");

        this.name = name;
    }

    /**
     * Replaced on each start, so the loop can be started again once the previous thread has died.
     */
    private LoopThread loopThread = null;

    /**
     * Set only when an error ends the loop, and reset by start.
     */
    private Throwable uncaughtError = null;

    /**
     * The event being dispatched; submissions made on the loop thread attach to it. processQueue
     * swaps it temporarily while draining.
     */
    private CoreEvent currentEvent = null;

    public void addListener(EventLoopListener listener)
    {
        this.eventCaller.addListener(listener);
    }

    public void addListener(EventLoopListener listener, boolean prepend)
    {
        this.eventCaller.addListener(listener, prepend);
    }

    public void removeListener(EventLoopListener listener)
    {
        this.eventCaller.removeListener(listener);
    }

    public void startAndWait()
    throws Throwable
    {
        try
        {
            // Blocks the caller until the loop thread ends, which happens only after stop or an
            // unhandled error; that error is then rethrown here.
            this.start().join();

            if(this.uncaughtError != null)
                throw this.uncaughtError;
        }
        catch(InterruptedException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Creates a new thread and runs the event-loop.
     *
     * @return the new thread.
     */
    public Thread start()
    {
        if((this.loopThread != null) && this.loopThread.isAlive())
        {
            throw new RuntimeException(
                    "Event-loop is already associated with a thread"
            );
        }

        // Clears state left over from a previous run before the new thread starts.
        this.uncaughtError = null;

        this.currentEvent = null;

        this.loopThread = new LoopThread();

        String name = this.getName();

        // getName can be overridden, hence the check; without a usable name the thread keeps its
        // default name.
        if((name != null) && !name.trim().isEmpty())
            this.loopThread.setName(name.trim());

        this.loopThread.start();

        return this.loopThread;
    }

    public void stop()
    {
        // Does nothing if the loop was never started or has already ended. The cast holds because
        // only LoopThread instances are stored.
        if(this.isRunning())
            ((LoopThread)this.getThread()).stopThread();
    }

    public boolean isRunning()
    {
        Thread t = this.getThread();

        return (t != null) && t.isAlive();
    }

    public Thread getThread()
    {
        return this.loopThread;
    }

    public void invokeLater(Runnable runnable)
    {
        if(runnable == null)
            throw new IllegalArgumentException(
                    "Runnable cannot be null"
            );

        // Prevent event runnable nesting
        if(!(runnable instanceof EventRunnable))
            runnable = new EventRunnable(runnable);

        // From other threads a new event is queued at the tail and the waiting loop is woken. From
        // the loop thread the runnable joins the current event, so it runs before the next queued
        // event.
        if(Thread.currentThread() != this.getThread())
        {
            synchronized(this.eventQueue)
            {
                // append to event queue
                this.eventQueue.add(new CoreEvent(runnable));

                // notify event loop
                this.eventQueue.notify();
            }
        }
        else
        {
            this.__appendRunnableToCurrentEvent(runnable);
        }
    }

    public void invokeAndWait(Runnable runnable)
    {
        if(runnable == null)
            throw new IllegalArgumentException(
                    "Null runnable"
            );

        // Works only on the loop thread, because processQueue throws otherwise. Every pending
        // event is drained first, and then the runnable runs directly, all under the queue lock.
        synchronized(this.eventQueue)
        {
            this.processQueue();

            runnable.run();
        }
    }

    public void processQueue()
    {
        if(Thread.currentThread() != this.getThread())
        {
            throw new RuntimeException(
                    "Cannot process queue outside of event-loop thread"
            );
        }

        // The lock is reentrant, so this works even when the loop thread already holds it. Calls
        // to invokeLater from other threads block until the drain ends.
        synchronized(this.eventQueue)
        {
            // dispatch all remaining actions of current event
            this.__processEventQueue(this.currentEvent);

            // Each queued event becomes current while it runs, so its own submissions attach to
            // it; the previous event is restored afterwards. Events queued during the drain also
            // run, because the queue is checked on every pass.
            while(!this.eventQueue.isEmpty())
            {
                //save current event for future processing
                CoreEvent previousEvent = this.currentEvent;

                // process next event in queue
                this.currentEvent = this.eventQueue.remove(0);

                // dispatch next event
                this.__processEvent(this.currentEvent);

                // restore previous event
                this.currentEvent = previousEvent;
            }
        }
    }

    /**
     * The error is raised on the loop thread when the queued runnable runs. A RuntimeException is
     * rethrown as it is and other throwables are wrapped; when dispatched by the main loop, it
     * then goes to onUncaughtError.
     */
    public void throwError(final Throwable error)
    {
        this.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if(error instanceof RuntimeException)
                    throw (RuntimeException)error;

                throw new RuntimeException(error);
            }
        });
    }

    /**
     * Executor entry point; it is final, so execution always goes through invokeLater.
     */
    @Override
    public final void execute(Runnable runnable)
    {
        this.invokeLater(runnable);
    }

    protected String getName()
    {
        return this.name;
    }

    protected void onStart()
    {
    }

    protected void onStop()
    {
    }

    /**
     * Hook around every runnable the loop runs, both main and follow-up ones; the default just
     * runs it.
     */
    protected void processRunnable(Runnable runnable)
    {
        runnable.run();
    }

    /**
     * Return true to keep the loop running after an error; the default false ends it.
     */
    protected boolean onUncaughtError(Throwable ex)
    {
        return false;
    }

    /**
     * Runnables appended while the main runnable runs are processed right after it, before the
     * loop takes the next event.
     */
    private void __processEvent(CoreEvent event)
    {
        // process runnable
        this.processRunnable(event.runnable);

        // process sub-events queue
        this.__processEventQueue(event);
    }

    private void __processEventQueue(CoreEvent event)
    {
        // Removing from the head on each pass means runnables appended during the drain also run.
        while(!event.queue.isEmpty())
        {
            Runnable runnable = event.queue.remove(0);

            this.processRunnable(runnable);
        }
    }

    /**
     * An index of -1 means the tail of the queue.
     */
    private void __addRunnableToCurrentEvent(int index, Runnable runnable)
    {
        if(runnable == null)
            throw new IllegalArgumentException(
                    "Runnable cannot be null"
            );

        if(Thread.currentThread() != this.getThread())
        {
            throw new RuntimeException(
                    "Cannot append runnable outside of event-loop thread"
            );
        }

        // With no current event the runnable does not run now. It becomes a new event inserted
        // into the queue, for the loop to take later.
        if(this.currentEvent == null)
        {
            this.currentEvent = new CoreEvent(runnable);

            synchronized(this.eventQueue)
            {
                this.eventQueue.add(
                        (index == -1) ? this.eventQueue.size() : index,
                        this.currentEvent
                );
            }
        }
        else
        {
            this.currentEvent.appendRunnable(runnable);
        }
    }

    private final void __appendRunnableToCurrentEvent(Runnable runnable)
    {
        this.__addRunnableToCurrentEvent(-1, runnable);
    }
}

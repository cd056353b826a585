/*
 * Single-threaded event loop: runnables submitted from other threads become CoreEvents in a shared
 * queue, and one LoopThread takes them in order and runs them. A runnable submitted from the loop
 * thread joins the queue of the event being run, so it runs before the next queued event. The
 * eventQueue monitor guards the list and wakes the waiting thread. Nothing runs until start;
 * listeners get EVT_START first and EVT_STOP at the end, through eventCaller on this same loop.
 */
package br.org.mivenia.event;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;

public class EventLoop implements Executor {
    /**
     * args[0] must be the EventLoop and each listener an EventLoopListener, or the casts fail.
     */
    public static final Event EVT_START = new Event(){
        @Override
        public void notifyListener(Listener listener, Object... args) {
            ((EventLoopListener)listener).onStart((EventLoop)args[0]);
        }

        @Override
        public void onEvent(Object... args) {
            ((EventLoop)args[0]).onStart();
        }
    };

    public static final Event EVT_STOP = new Event() {
        @Override
        public void notifyListener(Listener listener, Object... args) {
            ((EventLoopListener)listener).onStop((EventLoop)args[0]);
        }

        @Override
        public void onEvent(Object... args) {
            ((EventLoop)args[0]).onStop();
        }
    };

    /**
     * A queue entry: a first runnable plus follow-ups added from the loop thread while it runs,
     * which run afterwards in FIFO order.
     */
    private static class CoreEvent {
        public final Runnable runnable;
        public final List<Runnable> queue = new LinkedList<Runnable>();
        private final String name;

        CoreEvent(Runnable runnable, String name) {
            this.runnable = runnable;
            this.name = name;
        }

        public CoreEvent(Runnable runnable) {
            this(runnable, null);
        }

        public void appendRunnable(Runnable runnable) {
            queue.add(runnable);
        }

        @Override
        public String toString() {
            if (name == null || name.trim().isEmpty()) {
                return super.toString();
            } else {
                return name;
            }
        }
    }

    /**
     * Marks a runnable as already wrapped so invokeLater never wraps it twice; run only delegates.
     */
    private static class EventRunnable implements Runnable {
        private final Runnable wrappedRunnable;

        public EventRunnable(Runnable wrappedRunnable) {
            this.wrappedRunnable = wrappedRunnable;
        }

        public Runnable getWrappedRunnable() {
            return wrappedRunnable;
        }

        @Override
        public void run() {
            getWrappedRunnable().run();
        }
    }

    public static class EventError extends RuntimeException {
        private final static long serialVersionUID = 1L;
        private final StackTraceElement[] callerStackTrace;

        /**
         * Inside this class getStackTrace resolves to Throwable's, so this stores the exception's
         * own trace, filled at construction.
         */
        public EventError(Throwable cause) {
            super(cause);
            callerStackTrace = getStackTrace();
        }

        public EventError(Throwable cause, StackTraceElement[] callerStackTrace) {
            super(cause);
            this.callerStackTrace = callerStackTrace;
        }

        public StackTraceElement[] getCallerStackTrace() {
            return callerStackTrace;
        }
    }

    public static StackTraceElement[] getStackTrace() {
        return Thread.currentThread().getStackTrace();
    }
    /**
     * stop is the exit flag checked between events; notifyUnexpectedStop says whether the ending
     * code of run still owes EVT_STOP.
     */
    private class LoopThread extends Thread {
        private volatile boolean stop = false;
        private volatile boolean notifyUnexpectedStop = true;

        private void stopThread() {
            // Read before clearing, so a second stop on the loop thread finds false and sends no
            // second EVT_STOP.
            boolean wasAlive = notifyUnexpectedStop;
            if (Thread.currentThread() == this) {
                notifyUnexpectedStop = false;
            }
            this.stop = true;
            synchronized (eventQueue) {
                // Wakes the loop if it is waiting on an empty queue, so it sees stop without new
                // work.
                eventQueue.notify();
            }
            try {
                if (this.isAlive()) {
                    if (Thread.currentThread() != this) {
                        // Another thread blocks until the loop ends; joining from the loop thread
                        // itself would never return.
                        this.join();
                    }
                }
                // On the loop thread EVT_STOP is sent and processed here at once, so its listeners
                // run before stopThread returns.
                if (wasAlive && Thread.currentThread() == this) {
                    eventCaller.notifyEvent(EVT_STOP, EventLoop.this);
                    processQueue();
                }
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }

        @Override
        public void run() {
            currentEvent = null;
            // With currentEvent null this inserts a new event at index 0, so EVT_START comes
            // before anything queued before start and its listener calls join that first event.
            addRunnableToCurrentEvent(0, new Runnable() {
                @Override
                public void run() {
                    eventCaller.notifyEvent(EVT_START, EventLoop.this);
                }
            });

            while (!stop) {
                synchronized (eventQueue) {
                    try {
                        // wait releases the monitor so other threads can enqueue; a spurious wake
                        // is harmless because the queue is rechecked below and the outer loop
                        // repeats.
                        if (eventQueue.isEmpty() && !stop) {
                            currentEvent = null;
                            eventQueue.wait();
                        }
                        // A stop request wins over queued events here; the ending code below may
                        // still run them.
                        if (stop) {
                            break;
                        }
                        if (!eventQueue.isEmpty()) {
                            currentEvent = eventQueue.remove(0);
                        }
                    } catch (InterruptedException ex) {
                        throw new RuntimeException(ex);
                    }
                }
                if (currentEvent != null) {
                    try {
                        processEvent(currentEvent);
                    } catch (Throwable t) {
                        if (onUncaughtError(t)) {
                            // The loop survives: runnables still pending in the failed event are
                            // moved into an empty event at the head, so they run next instead of
                            // being lost.
                            if (!currentEvent.queue.isEmpty()) {
                                CoreEvent rest = new CoreEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                                rest.queue.addAll(currentEvent.queue);
                                synchronized (eventQueue) {
                                    eventQueue.add(0, rest);
                                }
                            }
                            continue;
                        }
                        // Kept for startAndWait; the ending code below still sends EVT_STOP.
                        uncaughtError = t;
                        break;
                    }
                }
            }
            // Reached when run ends after an uncaught error or a stop from another thread:
            // EVT_STOP is queued and processQueue runs it, plus every event still queued, on this
            // thread before it dies.
            if (notifyUnexpectedStop) {
                eventCaller.notifyEvent(EVT_STOP, EventLoop.this);
                processQueue();
                notifyUnexpectedStop = false;
            }
        }
    }
    /**
     * FIFO of pending events; its monitor guards every access and is also used to wait and wake.
     */
    private final List<CoreEvent> eventQueue = new LinkedList<CoreEvent>();
    private final EventCaller<EventLoopListener> eventCaller = new EventCaller<EventLoopListener>(this, false);
    private final String name;

    public EventLoop() {
        this("event-loop");
    }

    public EventLoop(String name) {
        if (name == null || name.trim().isEmpty()) {
            throw new IllegalArgumentException("Null/Empty name");
        }
        this.name = name;
    }
    private LoopThread loopThread = null;
    private Throwable uncaughtError = null;
    /**
     * Written only on the loop thread; decides where a submission from that thread goes.
     */
    private CoreEvent currentEvent = null;

    public void addListener(EventLoopListener listener) {
        eventCaller.addListener(listener);
    }

    public void addListener(EventLoopListener listener, boolean prepend) {
        eventCaller.addListener(listener, prepend);
    }

    public void removeListener(EventLoopListener listener) {
        eventCaller.removeListener(listener);
    }

    /**
     * Blocks until the loop thread ends, then rethrows the error that ended it, if any.
     */
    public void startAndWait() throws Throwable {
        try {
            this.start().join();
            if (uncaughtError != null) {
                throw uncaughtError;
            }
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * A loop whose thread has died can be restarted; uncaughtError is reset so a previous run's
     * failure is not rethrown.
     */
    public Thread start() {
        if (loopThread != null && loopThread.isAlive()) {
            throw new RuntimeException("Event-loop is already associated with a thread");
        }
        this.uncaughtError = null;
        loopThread = new LoopThread();
        String name = getName();
        if (name != null && !name.trim().isEmpty()) {
            loopThread.setName(name.trim());
        }
        loopThread.start();
        return loopThread;
    }

    /**
     * Does nothing when not running; stopThread behaves differently on the loop thread and
     * elsewhere.
     */
    public void stop() {
        if (isRunning()) {
            ((LoopThread) getThread()).stopThread();
        }
    }

    public boolean isRunning() {
        Thread t = getThread();
        return t != null && t.isAlive();
    }

    public Thread getThread() {
        return loopThread;
    }

    /**
     * Example: if the runnable of event A calls invokeLater(r) while event B waits, r runs after
     * A's runnable and before B; from another thread r would run after B.
     */
    public void invokeLater(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable cannot be null");
        }
        if (!(runnable instanceof EventRunnable)) {
            runnable = new EventRunnable(runnable);
        }
        if (Thread.currentThread() != this.getThread()) {
            synchronized (eventQueue) {
                eventQueue.add(new CoreEvent(runnable));
                eventQueue.notify();
            }
        } else {
            appendRunnableToCurrentEvent(runnable);
        }
    }

    /**
     * Runs on the caller's thread under the queue monitor after processQueue drains pending work;
     * processQueue throws unless the caller is the loop thread.
     */
    public void invokeAndWait(Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Null runnable");
        }
        synchronized (eventQueue) {
            this.processQueue();
            runnable.run();
        }
    }

    /**
     * Synchronously runs the rest of the current event's queue, then every queued event in order,
     * swapping currentEvent for each so nested submissions join the event being run, then
     * restoring it.
     */
    public void processQueue() {
        if (Thread.currentThread() != getThread()) {
            throw new RuntimeException("Cannot process queue outside of event-loop thread");
        }
        synchronized (eventQueue) {
            processEventQueue(currentEvent);
            while (!eventQueue.isEmpty()) {
                CoreEvent previousEvent = currentEvent;
                currentEvent = eventQueue.remove(0);
                processEvent(currentEvent);
                currentEvent = previousEvent;
            }
        }
    }

    /**
     * Throws on the loop thread, wrapping checked errors, so onUncaughtError decides whether the
     * loop goes on.
     */
    public void throwError(final Throwable error) {
        invokeLater(new Runnable() {
            @Override
            public void run() {
                if (error instanceof RuntimeException) {
                    throw (RuntimeException)error;
                }
                throw new RuntimeException(error);
            }
        });
    }

    @Override
    public final void execute(Runnable runnable) {
        invokeLater(runnable);
    }

    protected String getName() {
        return name;
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    /**
     * Hook through which every runnable passes; an override that does not call run drops the work.
     */
    protected void processRunnable(Runnable runnable) {
        runnable.run();
    }

    /**
     * Returning true keeps the loop running after an event throws; the default false ends it.
     */
    protected boolean onUncaughtError(Throwable ex) {
        return false;
    }

    private void processEvent(CoreEvent event) {
        processRunnable(event.runnable);
        // The follow-up queue may grow while it drains; new entries run in the same pass.
        processEventQueue(event);
    }

    private void processEventQueue(CoreEvent event) {
        while (!event.queue.isEmpty()) {
            Runnable runnable = event.queue.remove(0);
            processRunnable(runnable);
        }
    }

    /**
     * With no running event the runnable starts a new event at index and becomes currentEvent, so
     * later calls in the same step join it; otherwise it joins the running event's queue.
     */
    private void addRunnableToCurrentEvent(int index, Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("Runnable cannot be null");
        }
        boolean isInEventLoopThread = Thread.currentThread() == this.getThread();
        if (!isInEventLoopThread) {
            throw new RuntimeException("Cannot append runnable outside of event-loop thread");
        } else if (currentEvent == null) {
            // index -1 means append at the end of the queue
            currentEvent = new CoreEvent(runnable);
            synchronized (eventQueue) {
                eventQueue.add(index == -1 ? eventQueue.size() : index, currentEvent);
            }
        } else {
            currentEvent.appendRunnable(runnable);
        }
    }

    private final void appendRunnableToCurrentEvent(Runnable runnable) {
        addRunnableToCurrentEvent(-1, runnable);
    }
}

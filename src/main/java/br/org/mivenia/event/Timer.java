/*
 * Fires EVT_TIMEOUT to TimerListeners and to the onTimeout hook after an optional delay, then
 * repeats every interval unless singleshot is set. Each start stops any previous worker and
 * launches a new TimerThread named after the timer. That thread queues onStart on the event loop,
 * waits out the delay, notifies, then loops over intervals. Pause, resume and stop set volatile
 * flags under the thread's mutex and notify it, and the waits sum elapsed time so that an early
 * wakeup does not shorten a period. Starting requires a running event loop, and the timer stops
 * itself when the loop stops.
 */
package br.org.mivenia.event;

import java.util.Date;

public class Timer extends EventCaller<Timer.TimerListener>
{
    private static final String DEFAULT_TIMER_NAME = "timer";

    /**
     * The wrapper calls stop after the caller's callback. stop runs onStop only if the worker
     * thread is still alive at that moment.
     */
    public static Timer startSingleshot(EventLoop eventLoop, long delay, String timerName, final TimerListener listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        final TimerListener fListener = listener;
        final Timer timer = new Timer(eventLoop, timerName);
        TimerListener listenerWrapper = new TimerListener()
        {
            @Override
            public void onTimeout(Timer timer)
            {
                fListener.onTimeout(timer);
                timer.stop();
            }
        };

        timer.addListener(listenerWrapper);
        timer.startSingleshot(delay);

        return timer;
    }

    public static Timer startSingleshot(EventLoop eventLoop, long delay, TimerListener listener)
    {
        return startSingleshot(eventLoop, delay, DEFAULT_TIMER_NAME, listener);
    }

    public static final Event EVT_TIMEOUT = new Event()
    {
        @Override
        public void notifyListener(Listener listener, Object... args)
        {
            ((TimerListener) listener).onTimeout((Timer) args[0]);
        }

        @Override
        public void onEvent(Object... args)
        {
            ((Timer) args[0]).onTimeout();
        }
    };

    public interface TimerListener extends Listener
    {
        public void onTimeout(Timer timer);
    }

    private class TimerThread extends Thread
    {
        private final Object mutex = new Object();
        private volatile boolean stop = false;
        private volatile boolean pause = false;

        /**
         * The notify wakes a timed or paused wait, so the loops see stop at once instead of at the
         * end of the period.
         */
        public void stopThread()
        {
            synchronized(mutex)
            {
                stop = true;
                mutex.notify();
            }
        }

        public boolean isPaused()
        {
            synchronized(mutex)
            {
                return pause;
            }
        }

        /**
         * Waking the timed wait lets the loop reach its untimed pause wait; time already elapsed
         * is kept in the accumulator.
         */
        public void pause()
        {
            synchronized(mutex)
            {
                if (!isPaused())
                {
                    pause = true;
                    mutex.notify();
                }
            }
        }

        public void resumeTimer()
        {
            synchronized(mutex)
            {
                if (isPaused())
                {
                    pause = false;
                    mutex.notify();
                }
            }
        }

        @Override
        public void run()
        {
            // Fire onStart
            getEventLoop().invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    onStart();
                }
            });

            // Handle the delay
            if (delay > 0)
            {
                synchronized (mutex)
                {
                    try
                    {
                        // Paused before the delay begins: blocks with no timeout until resumeTimer
                        // or stopThread notifies.
                        if (pause) mutex.wait();

                        long elapsedDelay = 0;

                        // Elapsed time is summed across wakeups. With delay 500 and a wakeup after
                        // 200, the next wait is wait(300). Time spent paused is not counted,
                        // because it is added before the untimed pause wait.
                        while (!stop && elapsedDelay < delay)
                        {
                            long delayTimestamp = new Date().getTime();

                            mutex.wait(delay - elapsedDelay);

                            elapsedDelay += (new Date().getTime() - delayTimestamp);

                            if (pause) mutex.wait();
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        // After the error is reported, control leaves the block and the timeout
                        // below still fires unless stop was set.
                        getEventLoop().throwError(ex);
                    }
                }
            }

            // Notify the timeout
            if (!stop) notifyEvent(EVT_TIMEOUT, Timer.this);

            // Handle interval (just re-fires for every timer if interval is 0, as in a busy-loop)
            while (!stop && !singleshot)
            {
                synchronized (mutex)
                {
                    try
                    {
                        if (pause) mutex.wait();

                        long elapsedInterval = 0;

                        while (!stop && elapsedInterval < interval)
                        {
                            long intervalTimestamp = new Date().getTime();

                            mutex.wait(interval - elapsedInterval);

                            elapsedInterval += (new Date().getTime() - intervalTimestamp);

                            if (pause) mutex.wait();
                        }

                        if (!stop)
                        {
                            // Notify the timeout
                            notifyEvent(EVT_TIMEOUT, Timer.this);
                        }
                    }
                    catch (InterruptedException ex)
                    {
                        // An interrupt during an interval ends repetition entirely.
                        getEventLoop().throwError(ex);
                        break;
                    }
                }
            }
        }
    }

    private final String name;
    /**
     * Volatile because caller threads write these fields while the worker reads them; a change
     * takes effect at the worker's next check.
     */
    private volatile long delay = 0;
    private volatile long interval = 0;
    private volatile boolean singleshot = false;

    /**
     * Replaced on every start; stop signals the old thread but does not wait for it to end.
     */
    private TimerThread timerThread;

    public Timer(EventLoop eventLoop)
    {
        this(eventLoop, DEFAULT_TIMER_NAME);
    }

    public Timer(EventLoop eventLoop, String name)
    {
        super(eventLoop);

        if (name == null || name.trim().isEmpty())
        {
            throw new IllegalArgumentException("Null/Empty name");
        }

        this.name = name;
    }

    public final String getName()
    {
        return name;
    }

    @Override
    protected void onEventLoopStop()
    {
        stop();
    }

    protected void onTimeout()
    {

    }

    /**
     * A singleshot timer becomes inactive once its thread's run returns after firing.
     */
    public final boolean isActive()
    {
        return timerThread != null && timerThread.isAlive();
    }

    public final boolean isPaused()
    {
        return isActive() && timerThread.isPaused();
    }

    public final long getDelay()
    {
        return delay;
    }

    public final void setDelay(long delay)
    {
        if (delay < 0)
        {
            throw new IllegalStateException("invalid delay: " + delay);
        }

        this.delay = delay;
    }

    public final long getInterval()
    {
        return interval;
    }

    public final void setInterval(long interval)
    {
        if (interval < 0)
        {
            throw new IllegalStateException("Invalid interval: " + interval);
        }

        this.interval = interval;
    }

    public final boolean isSingleshot()
    {
        return singleshot;
    }

    /**
     * The worker reads singleshot to decide whether to keep looping, so changing it mid-run is
     * refused.
     */
    public final void setSingleshot(boolean singleshot)
    {
        if(isActive())
        {
            throw new IllegalStateException("Timer is already running");
        }

        this.singleshot = singleshot;
    }

    /**
     * Fields are set before stopping the previous worker, and a fresh thread is created each time
     * because a Thread cannot be started twice.
     */
    private void start(boolean singleshot, long delay, long interval)
    {
        if (!getEventLoop().isRunning())
        {
            throw new IllegalStateException("Event-loop is not running");
        }

        this.singleshot = singleshot;
        this.delay = delay;
        this.interval = interval;

        stop();

        timerThread = new TimerThread();
        timerThread.setName(getName());
        timerThread.start();
    }

    protected void onStart()
    {

    }

    public final void start()
    {
        start(singleshot, delay, interval);
    }

    public final void start(long delay, long interval)
    {
        start(false, delay, interval);
    }

    /**
     * No delay, so the first timeout fires immediately and then every interval after it.
     */
    public final void start(long interval)
    {
        start(0, interval);
    }

    /**
     * Fires once after delay; interval is forced to 0 and never used.
     */
    public final void startSingleshot(long delay)
    {
        start(true, delay, 0);
    }

    /**
     * A no-op when no thread is alive; onStop runs on the caller's thread.
     */
    public final void stop()
    {
        if (isActive())
        {
            timerThread.stopThread();
            onStop();
        }
    }

    protected void onStop()
    {

    }

    /**
     * Does nothing when inactive or already paused, so repeated calls are harmless.
     */
    public final void pause()
    {
        if (isActive() && !isPaused())
        {
            timerThread.pause();
        }
    }

    public final void resume()
    {
        if (isPaused())
        {
            timerThread.resumeTimer();
        }
    }
}

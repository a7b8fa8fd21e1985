package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs execute() at most once unless cancelled while still pending; a task cancelled before run()
 * is skipped but still marked completed.
 */
public abstract class CancellableTask implements Runnable
{

    private long startTime;

    private boolean running;

    private boolean completed;

    private boolean cancelled;

    // Serializes cancellation against execution
    private ReentrantLock lock = new ReentrantLock();

    protected CancellableTask()
    {
        // The start time defaults to construction time on the elapsedRealtime clock; setStartTime
        // must use that same clock.
        this.startTime = SystemClock.elapsedRealtime();
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    long getElapsed()
    {
        return SystemClock.elapsedRealtime() - startTime;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public synchronized void cancel()
    {
        cancelled = true;
    }

    public boolean isRunning()
    {
        return running;
    }

    public boolean isCompleted()
    {
        return completed;
    }

    boolean isCancelled()
    {
        return cancelled;
    }

    public void cancelIfPending()
    {
        try
        {
            // Taking the lock waits for any execute() in progress, so cancellation cannot
            // interleave with a running body.
            lock.lock();

            synchronized (this)
            {
                // A running or completed task is not cancelled
                if (running || completed)
                {
                    return;
                }

                // At this point the task is still pending and can be cancelled
                cancelled = true;
            }
        }
        finally
        {
            if(lock.isHeldByCurrentThread()) lock.unlock();
        }
    }

    @Override
    public void run()
    {
        try
        {
            synchronized (this)
            {
                // A task cancelled after being scheduled and before run() is called is not executed
                if (!cancelled)
                {
                    // Mark as running so we don't attempt to cancel it after this block
                    running = true;
                }
            }

            // Taken after running is set, so cancelIfPending blocked on it will then see running
            // or completed and do nothing.
            lock.lock();

            if(running)
            {
                execute();
            }

            synchronized (this)
            {
                // Reached even when skipped, so a cancelled task also reports completed.
                running = false;

                // Mark completed so we don't attempt to cancel it afterwards
                completed = true;
            }
        }
        finally
        {
            if(lock.isHeldByCurrentThread())lock.unlock();
        }
    }

    public abstract void execute();

}

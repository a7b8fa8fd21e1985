/*
 * Runs at most one task after a delay on the scheduler in Threads, and refuses new schedules while
 * one is pending. schedule and cancel share the scheduled flag under the object's lock. run clears
 * the flag before it runs the task, so the task can schedule itself again, and a cancel that comes
 * after that point returns false.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Holds one pending task at a time; it must be rescheduled after it runs or is cancelled.
 */
public class OneShotTimer implements Runnable
{

    /**
     * The task last given to schedule; it stays set after the task runs or is cancelled.
     */
    private Runnable task;

    /**
     * True from schedule until run starts or cancel clears it; it blocks a second schedule while
     * one is pending.
     */
    private boolean scheduled;

    /**
     * The pending delay in milliseconds; cancel resets it to zero.
     */
    private long delayMillis;

    /**
     * Handle that cancel uses to stop the pending run. The cast needs Threads to return a
     * FutureTask.
     */
    private FutureTask<?> future;

    /**
     * Sets the task to be executed after a given delay, unless a task is
     * already scheduled
     *
     * @param task  the task to run
     * @param delay the delay, must be positive
     * @param unit  the unit of the delay
     * @return <code>true</code> if a task was scheduled, <code>false</code>
     * otherwise
     */
    public synchronized boolean schedule(Runnable task, long delay, TimeUnit unit)
    {
        // Refuses while a task is pending and for delays of zero or less.
        if (scheduled || delay <= 0) return false;

        this.task = task;
        scheduled = true;
        long startTime = SystemClock.elapsedRealtime();
        // Converts the delay to milliseconds; for example, 2 SECONDS becomes 2000.
        delayMillis = (unit != TimeUnit.MILLISECONDS) ? unit.toMillis(delay) : delay;

        // Scheduled on the single scheduler thread, so long tasks delay other scheduled work.
        this.future = (FutureTask<?>) Threads.scheduleWithDelay(this, delayMillis, TimeUnit.MILLISECONDS);

        return true;
    }

    @Override
    public void run()
    {
        synchronized (this)
        {
            // Checks again under the lock, so a cancel that lands after scheduling but before
            // running wins.
            if (!scheduled)
            {
                return;
            }

            scheduled = false;
        }

        // Runs outside the lock, so the task may schedule a new run from inside itself.
        Runnable currentTask = this.task;

        // The task is null only if schedule was given null.
        if (currentTask != null)
        {
            currentTask.run();
        }
    }

    /**
     * Cancels the task
     *
     * @return <code>true</code> if a task was scheduled and has been cancelled and
     * <code>false</code> if no task was previously scheduled
     */
    public synchronized boolean cancel()
    {
        if (!scheduled)
        {
            return false;
        }

        // Checked because future is assigned only after the flag has been set.
        if(future != null)
        {
            // Cancel without interrupting
            future.cancel(false);
        }

        // Clearing the flag also stops a run that is already dequeued, because run reads the flag
        // under the same lock.
        scheduled = false;
        delayMillis = 0;

        return true;
    }

}

/*
 * Runs an action once, after calls to debounce stop moving its deadline forward. The first
 * debounce starts a chain of checks, and later calls only move the deadline. Each check
 * reschedules itself until the deadline passes, then posts the action to the worker thread, or to
 * the main pool when there is no worker.
 */
package com.nornera.android.core.util;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class Debouncer
{

    private Runnable action;

    private WorkerThread worker;

    private boolean scheduled;

    private long deadline;

    private long checkInterval;

    private Runnable checkRunnable;

    public Debouncer(WorkerThread worker, Runnable action)
    {
        this.worker = worker;
        this.action = action;
        checkRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                check();
            }
        };
    }

    private void runAction()
    {
        if (worker != null)
        {
            worker.post(action);
        }
        else
        {
            Threads.runInPool(action);
        }
    }

    private long computeRemaining()
    {
        // Capping the wait means a deadline pushed later is noticed at the next wake, and the
        // chain reschedules.
        return Math.min((deadline - SystemClock.elapsedRealtime()), checkInterval);
    }

    public synchronized void debounce(long afterMs)
    {
        deadline = SystemClock.elapsedRealtime() + afterMs;
        // Checks wake at least every ten seconds: afterMs 60000 gives 10000, and afterMs 200000
        // gives 20000.
        checkInterval = Math.max(afterMs / 10L, 10000L);

        if (!scheduled)
        {
            scheduled = true;
            check();
        }
    }

    private synchronized void check()
    {
        long remaining = computeRemaining();

        if (deadline != 0)
        {
            if (remaining > 0)
            {
                scheduleCheck(remaining, TimeUnit.MILLISECONDS);
            }
            else
            {
                // Zero marks that no action is pending.
                deadline = 0;
                runAction();

                scheduled = false;
            }
        }
        else
        {
            scheduled = false;
        }
    }

    private void scheduleCheck(long delay, TimeUnit timeUnit)
    {
        if (worker != null)
        {
            worker.postDelayed(checkRunnable, delay, timeUnit);
        }
        else
        {
            Threads.scheduleWithDelay(checkRunnable, delay, timeUnit);
        }
    }

}

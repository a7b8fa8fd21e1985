package com.nornera.android.core.util;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountDownCallback
{

    private AtomicInteger remaining;

    protected CountDownCallback()
    {

    }

    /**
     * Decrements current count of remaining calls, checking for finished
     * state for the last call
     */
    public void countDown()
    {
        // Only the call that reaches exactly zero fires onFinished; setCount must be called first
        // or remaining is null.
        if (remaining.decrementAndGet() == 0)
        {
            onFinished();
        }
    }

    public void setCount(int count)
    {
        // Replaces the counter, so calling it during a countdown restarts from the new count.
        remaining = new AtomicInteger(count);
    }

    protected abstract void onFinished();

}

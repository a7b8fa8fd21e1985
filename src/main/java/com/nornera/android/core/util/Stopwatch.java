package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * Util class for measuring time based on {@link SystemClock#elapsedRealtime()}
 */
public class Stopwatch
{

    private final long startTime;

    public Stopwatch()
    {
        this.startTime = SystemClock.elapsedRealtime();
    }

    /**
     * Returns the time in milliseconds since this {@link Stopwatch} has been created
     *
     * @return the elapsed time in milliseconds
     */
    public long getElapsedTime()
    {
        // Uses elapsedRealtime, so changes to the wall clock do not affect the result.
        return SystemClock.elapsedRealtime() - startTime;
    }
}

/*
 * Wraps a HandlerThread and its Handler so that runnables run in order on one named background
 * thread. start must come first: post and postDelayed drop runnables while the worker is not
 * started, and getHandler returns null before the first start. stop quits the looper, and a later
 * start creates a new thread.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class WorkerThread
{

    private final String name;

    private Thread.UncaughtExceptionHandler exceptionHandler;

    private HandlerThread thread;

    private Handler handler;

    private boolean started;

    public WorkerThread(String name)
    {
        this.name = name;
    }

    public WorkerThread(String name,
                        Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this.name = name;
        this.exceptionHandler = exceptionHandler;
    }

    public void start()
    {
        if (!started)
        {
            thread = new HandlerThread(name);
            thread.start();

            handler = new Handler(thread.getLooper());

            if (exceptionHandler != null)
            {
                // The optional handler receives exceptions that runnables leave uncaught on this
                // thread.
                thread.setUncaughtExceptionHandler(exceptionHandler);
            }

            started = true;
        }
    }

    public Handler getHandler()
    {
        return handler;
    }

    public Looper getLooper()
    {
        // Throws NullPointerException before the first start, because handler is still null then.
        return handler.getLooper();
    }

    public void stop()
    {
        if (started)
        {
            started = false;
            thread.quit();
        }
    }

    public void post(Runnable runnable)
    {
        if (started)
        {
            handler.post(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay, TimeUnit timeUnit)
    {
        if (started)
        {
            // Converts any unit to milliseconds, which Handler.postDelayed expects.
            long time = timeUnit != TimeUnit.MILLISECONDS ? timeUnit.toMillis(delay) : delay;

            handler.postDelayed(runnable, time);
        }
    }

}

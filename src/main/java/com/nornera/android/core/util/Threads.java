package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class Threads
{

    private static String threadNamePrefix;
    private static Handler mainHandler;

    /*
     * The main pool keeps no idle core threads and grows as needed. The image pool keeps 2 core threads
     * and grows up to 6 threads.
     */
    private static ThreadPoolExecutor mainExecutor;
    private static ThreadPoolExecutor imageExecutor;

    /**
     * Scheduled executor. We'll use this one to consume tasks that we
     * <strong> DO NOT</strong> want running parallel
     */
    private static ScheduledExecutorService scheduledExecutor;

    static
    {
        threadNamePrefix = "NorneRa";
        initialize();
    }

    public static void runInPool(Runnable runnable)
    {
        // No core threads and a SynchronousQueue: each submission reuses an idle thread or starts
        // a new one, without limit.
        mainExecutor.submit(runnable);
    }

    public static void executeOffMainThread(Runnable runnable)
    {
        // Only work called from the main thread is moved to the pool; other callers run it on
        // their own thread.
        if (ValidationUtils.isMainThread())
        {
            Threads.runInPool(runnable);
        }
        else
        {
            runnable.run();
        }
    }

    public static void runOnMainThread(Runnable runnable)
    {
        if (!ValidationUtils.isMainThread())
        {
            // Posted rather than run inline, so it runs asynchronously after the call returns.
            postDelayed(runnable, 0, TimeUnit.MILLISECONDS);
        }
        else
        {
            runnable.run();
        }
    }

    public static void postOnMainThread(Runnable runnable)
    {
        postDelayed(runnable, 0, TimeUnit.MILLISECONDS);
    }

    public static void runInPool(final Runnable runnable,
                                 final Thread.UncaughtExceptionHandler exceptionHandler)
    {
        mainExecutor.submit(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    runnable.run();
                }
                catch (Throwable ex)
                {
                    // The exception handler must be non-null or the catch itself throws.
                    exceptionHandler.uncaughtException(Thread.currentThread(), ex);
                }
            }
        });
    }

    public static <T> Future<T> submitTask(Callable<T> task)
    {
        return submitTask(task, false);
    }

    public static <T> Future<T> submitTask(Callable<T> task, boolean imageTask)
    {
        return imageTask ? imageExecutor.submit(task) : mainExecutor.submit(task);
    }

    public static ScheduledFuture<?> scheduleWithDelay(Runnable task,
                                                       long delay,
                                                       TimeUnit timeUnit)
    {
        // Single thread: scheduled tasks never run in parallel, and a long task delays the ones
        // behind it.
        return scheduledExecutor.schedule(task, delay, timeUnit);
    }

    private static void initialize()
    {
        createExecutors();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void postDelayed(Runnable runnable, long time, TimeUnit timeUnit)
    {
        time = timeUnit != TimeUnit.MILLISECONDS ? timeUnit.toMillis(time) : time;

        // Zero or negative delays post for immediate execution.
        if (time > 0)
        {
            mainHandler.postDelayed(runnable, time);
        }
        else
        {
            mainHandler.post(runnable);
        }
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long initialDelay, long interval)
    {
        // The interval is always in milliseconds.
        return scheduledExecutor.scheduleAtFixedRate(task,
                initialDelay,
                interval,
                TimeUnit.MILLISECONDS);
    }

    private static void createExecutors()
    {
        mainExecutor = new ThreadPoolExecutor(0,
                Integer.MAX_VALUE,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory(threadNamePrefix + "_MainPool"));

        imageExecutor = new ThreadPoolExecutor(2,
                6,
                60L,
                TimeUnit.SECONDS,
                new SingleItemQueue<Runnable>(),
                new NamedThreadFactory(threadNamePrefix + "_ImageLoader"),
                new BlockingRejectionHandler());

        // Uses the default thread factory, so these threads lack the NorneRa prefix.
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();

    }

    /**
     * Rejection handler used by the image pool to execute rejected tasks once
     * other pending tasks finish or a thread is available
     */
    private static class BlockingRejectionHandler implements RejectedExecutionHandler
    {

        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor)
        {
            try
            {
                // Blocks until capacity is available
                executor.getQueue().put(runnable);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Queue that only accepts an offered task while it holds at most one task,
     * this way the pool will create new threads when executing tasks instead of
     * waiting for some thread to finish.
     *
     * @param <T> the element type
     */
    private static class SingleItemQueue<T> extends LinkedBlockingQueue<T>
    {

        @Override
        public boolean offer(T o)
        {
            // Rejecting offers makes the pool start new threads
            // instead of queueing tasks until the queue is full
            return size() <= 1 && super.offer(o);
        }
    }

}

/*
 * Runs subclass work and passes any Throwable, errors as well as exceptions, to onError instead of
 * letting it escape run. A subclass can call scheduleRetry to run itself again on the
 * single-thread scheduler of Threads, where CancellableTask's run still skips it if it was
 * cancelled first. A static low power flag, shared by every instance, picks the short or long
 * retry delay.
 */
package com.nornera.android.core.util;

import android.util.Log;

import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.log.LogTags;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackoffTask extends CancellableTask
{

    private static final int LONG_BASE_DELAY = 20;
    private static final int LONG_JITTER = 10;
    private static final int SHORT_BASE_DELAY = 2;
    private static final int SHORT_JITTER = 2;
    static final String TAG = LogTags.buildTagForClass(BackoffTask.class);

    private static AtomicBoolean lowPowerMode = new AtomicBoolean(false);

    protected BackoffTask()
    {
    }

    public static void setLowPowerMode(boolean lowPowerModeEnabled)
    {
        lowPowerMode.set(lowPowerModeEnabled);
    }

    @Override
    public void execute()
    {
        try
        {
            doWork();
        }
        catch (Throwable t)
        {
            onError(t);
        }
    }

    protected abstract void doWork();

    protected abstract void onError(Throwable t);

    public void scheduleRetry(String taskName)
    {
        int baseDelay = lowPowerMode.get() ? SHORT_BASE_DELAY : LONG_BASE_DELAY;
        int jitter = lowPowerMode.get() ? SHORT_JITTER : LONG_JITTER;
        Random random = new Random();
        // The delay in seconds is the base plus 0 to jitter inclusive, so it is 20 to 30 normally
        // and 2 to 4 in low power mode.
        long delay = baseDelay + random.nextInt(1 + jitter);

        if (DebugConfig.isLogEnabled())
        {
            Log.i(TAG, "Scheduling task " + taskName + " in " + delay + " seconds");
        }

        Threads.scheduleWithDelay(this, delay, TimeUnit.SECONDS);
    }

}

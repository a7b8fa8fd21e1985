package com.nornera.android.core.data;

import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Threads;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;

/**
 * Runs a task on a fixed interval and persists the time of the last run, so a restart waits only
 * for the rest of the current interval.
 */
public class PeriodicReloader implements Schedulable
{
  static
  {
    LogTags.buildTagForClass(PeriodicReloader.class);
  }

  private final Context context;
  private final String key;
  private final ReloadListener listener;
  private long interval;
  private long lastUpdate;
  private final Runnable task;

  private ScheduledFuture<?> scheduledTask;

  public PeriodicReloader(Context context, long interval, String key, ReloadListener listener)
  {
    this.context = context;
    this.key = key;
    this.listener = listener;
    // A stored value of 0 means "never run"; start() then waits a full interval.
    this.lastUpdate = getPrefs().getLong(timestampKey(), 0);
    this.interval = interval;

    task = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // The stamp comes from elapsedRealtime, which counts from boot, so after a reboot the
          // stored value can exceed the current clock.
          lastUpdate = SystemClock.elapsedRealtime();
          PreferencesManager.PreferenceStore editor = getPrefs();
          editor.putLong(timestampKey(), lastUpdate);
          editor.commit();
          if (listener != null)
          {
            listener.onComplete();
          }
        }
        catch (Throwable e)
        {
          // Only this path calls the listener without a null check.
          listener.onError(e);
        }
      }
    };
  }

  private String timestampKey()
  {
    // Each reloader key gets its own entry inside one shared store.
    return key + "LAST_UPDATE_TIMESTAMP";
  }

  private PreferencesManager.PreferenceStore getPrefs()
  {
    return PreferencesManager.getInstance(context)
        .getStore("com.nornera.android.core.config.CyclicReloader");
  }

  @Override
  public void stop()
  {
    if (scheduledTask != null)
    {
      scheduledTask.cancel(true);
    }
  }

  @Override
  public void start()
  {
    // Example: interval 60000, last run 45000 ms ago, so the first run comes after 15000 ms.
    long currentTime = SystemClock.elapsedRealtime();

    long diff = currentTime - lastUpdate;
    // A negative gap (stamp from before a reboot) or no stored stamp resets the gap to a full
    // interval.
    if (diff < 0 || lastUpdate == 0)
    {
      diff = interval;
    }

    try
    {
      // Math.max keeps the initial delay at least 1 ms when the gap already exceeds the interval,
      // so an overdue task runs almost at once.
      scheduledTask = Threads.scheduleAtFixedRate(task, Math.max(1, interval - diff), interval);
    }
    catch (RejectedExecutionException rejectedExecution)
    {
      if (listener != null)
      {
        listener.onError(rejectedExecution);
      }
    }
  }
}

/*
 * Reference-counts users of one DatabaseHelper: getDatabase opens it on the first acquire and
 * restarts an idle timer, releaseDatabase lowers the count, and when the timer fires with the
 * count at zero the database is closed. Each acquire must be paired with a release, or the count
 * never returns to zero and the idle close never happens. Errors are not thrown but are passed to
 * an optional uncaught-exception handler held by weak reference.
 */
package com.nornera.android.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nornera.android.core.util.OneShotTimer;
import com.nornera.android.core.util.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager

{
  /**
   * Number of acquires not yet released; 0 lets the idle task close the database.
   */
  private final AtomicInteger openCount = new AtomicInteger();
  private OneShotTimer timeoutTimer;
  private DatabaseHelper database;
  /**
   * Held weakly, so once the handler is collected, reportError drops errors without notice.
   */
  private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandler;

  public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
                         int version, Thread.UncaughtExceptionHandler errorHandler)
  {
    database = new DatabaseHelper(context, name, factory, version);
    if (errorHandler != null)
    {
      exceptionHandler = new WeakReference<>(errorHandler);
    }
  }

  /**
   * Runs on the timer's thread under the manager's lock and closes only when no caller holds the
   * database, so a timer that fires while work is in progress does nothing.
   */
  private Runnable idleCloseTask = new Runnable()
  {
    @Override
    public void run()
    {
      try
      {
        synchronized (DatabaseManager.this)
        {
          ValidationUtils.checkNotOnMainThread("Database methods should not be called on the main thread");
          if (openCount.intValue() == 0)
          {
            if (database != null && database.isOpen())
            {
              database.closeDatabase();
            }
          }
        }
      }
      catch (Throwable e)
      {
        reportError(e);
      }
    }
  };

  public synchronized void releaseDatabase()
  {
    try
    {
      ValidationUtils.checkNotOnMainThread("Database methods should not be called on the main thread");
      openCount.decrementAndGet();
    }
    catch (Throwable e)
    {
      reportError(e);
    }
  }

  public void addListener(DatabaseCallback callback)
  {
    database.setCallback(callback);
  }

  public synchronized DatabaseHelper getDatabase()
  {
    DatabaseHelper result = null;
    try
    {
      ValidationUtils.checkNotOnMainThread("Database methods should not be called on the main thread");
      // Only the step from 0 to 1 opens the helper; e.g. a second acquire before any release sees
      // 2 and reuses the open one.
      if (openCount.incrementAndGet() == 1)
      {
        database.open();
      }

      // Close database on a delayed fashion, cancelling previous close requests
      if (timeoutTimer != null)
      {
        timeoutTimer.cancel();
      }

      // A new timer for each acquire, so the idle delay is counted from the latest acquire, not
      // the latest release.
      timeoutTimer = new OneShotTimer();
      timeoutTimer.schedule(idleCloseTask, getIdleTimeoutSeconds(), TimeUnit.SECONDS);

      // Stays null when the main-thread check or the open throws, so callers must handle a null
      // helper.
      result = database;
    }
    catch (Throwable e)
    {
      reportError(e);
    }

    return result;
  }

  public final void reportError(Throwable exception)
  {
    if (exceptionHandler != null)
    {
      Thread.UncaughtExceptionHandler handler = exceptionHandler.get();
      if (handler != null)
      {
        handler.uncaughtException(Thread.currentThread(), exception);
      }
    }
  }

  /**
   * Subclasses may override this to change the idle delay, given in seconds.
   */
  protected int getIdleTimeoutSeconds()
  {
    // 1 minute of pre defined timeout.
    return 60;
  }

}

/*
 * Runs RequestTask instances through HttpRequestTask and turns each response into the task's
 * result. A request can run on the caller's thread, on a pool thread with a timeout, or
 * asynchronously with a DataCallback. runRequest is the shared core: it refreshes an access token
 * through the task's StorageOperation when the token is missing or the server answers 401, applies
 * the storage to the request, parses the body and reports RequestMetrics. wrapError maps failures
 * to a CoreException. Async paths deliver a callback only when tryFinish on the TaskHandle
 * succeeds.
 */
package com.nornera.android.core.data;

import android.net.NetworkInfo;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.core.util.Threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class RequestExecutor
{
  public static <T> T execute(final RequestTask<T> task) throws CoreException
  {
    // Timeout 0 runs the request on the calling thread, which blocks until the request finishes.
    return executeWithTimeout(task, 0);
  }

  static <T> T executeWithTimeout(final RequestTask<T> task, long timeout) throws CoreException
  {
    final TaskHandle<T> handle = new TaskHandle<>(task);
    final Callable<T> callable = new Callable<T>()
    {
      @Override
      public T call() throws Exception
      {
        return runRequest(handle);
      }
    };

    try
    {
      T result;

      // With a timeout, the work moves to the pool and the caller waits at most that many
      // milliseconds. Expiry raises a TimeoutException, which becomes a UrlRequestException.
      if (timeout == 0)
      {
        result = callable.call();
      }
      else
      {
        Future<T> future = Threads.submitTask(callable);
        result = future.get(timeout, TimeUnit.MILLISECONDS);
      }

      handle.finish();
      return result;
    }
    catch (Throwable e)
    {
      // finish() runs on this path as well, before the failure is rethrown as a CoreException.
      handle.finish();
      throw wrapError(e);
    }
  }

  public static <T> TaskHandle<T> executeAsync(final RequestTask<T> task,
                                               final DataCallback<T> callback)
  {
    // No timeout and non-blocking submission, so the worker delivers the callback itself.
    return executeAsync(task, callback, 0, false);
  }

  private static <T> TaskHandle<T> executeAsync(final RequestTask<T> task,
                                                final DataCallback<T> callback,
                                                final long timeout,
                                                final boolean blocking)
  {
    final TaskHandle<T> handle = new TaskHandle<>(task);

    try
    {
      final Future<T> future = Threads.submitTask(new Callable<T>()
      {
        @Override
        public T call() throws Exception
        {
          T result;

          CoreException error = null;

          try
          {
            result = runRequest(handle);
          }
          catch (CoreException e)
          {
            // runRequest throws only CoreException, so this catch sees every failure it reports.
            error = wrapError(e);
            result = null;
          }

          // With no timeout the worker reports the result; with a timeout the watcher below does,
          // so the callback is not driven from both places.
          if (timeout == 0)
          {
            if (handle.tryFinish() && callback != null)
            {
              if (error == null)
              {
                callback.onSuccess(result);
              }
              else
              {
                callback.onError(error);
              }
            }
          }

          if (error != null)
          {
            // Rethrown so the future completes exceptionally for anyone waiting on it.
            throw error;
          }

          return result;
        }
      }, blocking);

      handle.setFuture(future);

      if (timeout > 0)
      {
        // The watcher waits up to timeout ms on the future. Success, failure and timeout are each
        // delivered only if tryFinish succeeds.
        Threads.runInPool(new Runnable()
        {
          @Override
          public void run()
          {
            try
            {
              T result = future.get(timeout, TimeUnit.MILLISECONDS);

              if (handle.tryFinish() && callback != null)
              {
                callback.onSuccess(result);
              }
            }
            catch (Throwable e)
            {
              if (handle.tryFinish() && callback != null)
              {
                CoreException error = wrapError(e);
                callback.onError(error);
              }
            }
          }
        });
      }
    }
    catch (Throwable e)
    {
      // Reached when submission itself fails; a rejected pool task is reported as "Communication
      // ThreadPool rejected request".
      if (handle.tryFinish() && callback != null)
      {
        callback.onError(wrapError(e));
      }
    }

    return handle;
  }

  private static <T> void refreshCache(StorageOperation<T> storage, TaskHandle<?> handle)
      throws CoreException
  {
    // The token request reports through the original task's callback and runs as its own
    // TaskHandle on the same runRequest path.
    storage.setCallback(handle.getTask().getCallback());

    T accessToken = runRequest(new TaskHandle<>(storage));

    // The task is notified before the new token is stored.
    handle.getTask().onAccessTokenRefreshed();
    storage.setValue(accessToken);
  }

  private static CoreException wrapError(Throwable error)
  {
    if (error instanceof RejectedExecutionException)
    {
      return new CoreException("Communication ThreadPool rejected request", error);
    }
    else if (error instanceof TimeoutException | error instanceof InterruptedException)
    {
      return new UrlRequestException("Request reached timeout");
    }
    else if (error instanceof CoreException)
    {
      return (CoreException) error;
    }
    else if (error instanceof ExecutionException)
    {
      // Unwraps the pool's ExecutionException. A CoreException cause is returned as is; an
      // IOException cause becomes WrappedException(IOException); a missing cause wraps the
      // ExecutionException itself.
      Throwable cause = error.getCause();

      if (cause != null)
      {
        error = cause;
      }

      if (error instanceof CoreException)
      {
        return (CoreException) error;
      }

      return new WrappedException(error);
    }
    else
    {
      return new WrappedException(error);
    }
  }

  private static <T> T runRequest(TaskHandle<T> handle) throws CoreException
  {
    return runRequest(handle, false);
  }

  private static <T> T runRequest(TaskHandle<T> handle, boolean refreshed) throws CoreException
  {
    try
    {
      long start = SystemClock.elapsedRealtime();

      handle.markRunning();

      StorageOperation<?> storage = handle.getTask().getStorageOperation();

      // Check the access token before sending the request
      if (handle.getTask().requiresAccessToken())
      {
        AccessTokenSetting setting =
            handle.getTask().getStorageOperation().getOperation();

        // A missing token is fetched before the first request. The recursive call starts with
        // refreshed false, so a later 401 can still trigger one more refresh.
        if (setting != null && ValidationUtils.isEmpty(setting.getAccessToken()))
        {
          refreshCache(storage, handle);
          return runRequest(handle);
        }
      }

      RequestBuilder requestBuilder = handle.getTask().getRequestBuilder();

      if (storage != null)
      {
        // Applied after any refresh, so the request carries the current stored values.
        storage.applyTo(requestBuilder);
      }

      // Each attempt gets a new HttpRequestTask, stored on the handle as its current cancellable.
      handle.setCancellable(new HttpRequestTask(requestBuilder, handle.getTask().getCallback()));
      BaseResponse httpResponse = handle.getCancellable().getHttpResponse();

      // Unauthorized: refresh and retry
      if (httpResponse.isUnauthorized() && storage != null && storage.isRefreshable() && !refreshed)
      {
        // The refreshed flag allows only one retry: a 401 on the retried call falls through and is
        // thrown as the response error.
        refreshCache(storage, handle);
        return runRequest(handle, true);
      }

      T value = null;

      if (httpResponse.isSuccess())
      {
        try
        {
          value = handle.getTask().parseResponse(httpResponse.getBody());
        }
        catch (Throwable e)
        {
          // A parse failure turns a successful response into an error response, so the throw below
          // reports it.
          handle.getCancellable().dispatch();
          httpResponse.setError(new WrappedException(e));
        }
      }

      // Duration uses the monotonic clock and the timestamp uses wall time. Metrics are recorded
      // for failed responses too, before the error is thrown.
      long duration = SystemClock.elapsedRealtime() - start;
      NetworkInfo networkInfo = ConnectivityChecker.getNetworkInfo(AppContext.get());

      RequestMetrics.RequestMetricsBuilder builder = new RequestMetrics.RequestMetricsBuilder();
      builder.setRequest(requestBuilder);
      builder.setResponse(httpResponse);
      builder.setDuration(duration);
      builder.setTimestamp(System.currentTimeMillis());
      builder.setNetwork(new NetworkDetails(networkInfo));

      RequestMetrics requestMetrics = builder.build();

      handle.getTask().onRequestFinished(requestMetrics);

      if (!httpResponse.isSuccess())
      {
        throw httpResponse.getError();
      }

      return value;
    }
    catch (CoreException e)
    {
      throw e;
    }
    catch (Throwable e)
    {
      // Any other Throwable, such as a runtime exception, is wrapped so callers only handle
      // CoreException.
      throw new WrappedException(e);
    }
  }
}

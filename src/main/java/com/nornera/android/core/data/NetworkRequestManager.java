/*
 * Each start builds the body on the calling thread, then submits a task that sends it through one
 * shared HttpRequestor, whose callback forwards the bytes or the error to the client. The pending
 * Future is the only state, and both methods lock this object, so start and stop never interleave.
 */
package com.nornera.android.core.data;

import android.content.Context;

import com.nornera.android.core.util.Threads;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Loads a NetworkClient's config: posts the body the client builds, then hands the answer or the
 * error back to the client. One load runs at a time.
 */
public class NetworkRequestManager
{
    private final HttpRequestor requestor;
    private Future<?> pending;

    public NetworkRequestManager(Context context, RequestCallback callback, final NetworkClient client)
    {
        requestor = new HttpRequestor.HttpRequestorBuilder()
                .setContext(context)
                .setClient(callback)
                .setListener(new RequestMetricsListener()
                {
                    @Override
                    public void initialize(Context context, RequestMetrics metrics)
                    {
                        // Metrics always go to the client given to the constructor, even when
                        // start is called with a different one.
                        client.onRequestFinished(context, metrics);
                    }
                })
                .build();
    }

    /**
     * Returns false when a load is already running or the client builds no body.
     */
    public synchronized boolean start(final Context context, final RequestOptions options, final NetworkClient client,
                                      final DataCallback<PersistentCacheEntry> callback)
    {
        if (pending != null && !pending.isDone())
        {
            return false;
        }
        // Built before submitting, so a null body returns false without starting a task and leaves
        // any finished pending Future in place.
        final NetworkResponse body = client.buildRequest(context, callback);
        if (body == null)
        {
            return false;
        }
        pending = Threads.submitTask(new Callable<Void>()
        {
            @Override
            public Void call()
            {
                requestor.send(body, options, new DataCallback<byte[]>()
                {
                    @Override
                    public void onSuccess(byte[] data)
                    {
                        client.handleResponse(context, data, callback);
                    }

                    @Override
                    public void onError(CoreException error)
                    {
                        // The CoreException from the requestor is passed on as a plain Throwable.
                        client.handleError(error, callback);
                    }
                });
                return null;
            }
        });
        return true;
    }

    public synchronized void stop()
    {
        if (pending != null)
        {
            // Interrupts a running send and clears pending, so the next start is accepted even if
            // the cancelled task has not yet ended.
            pending.cancel(true);
            pending = null;
        }
    }
}

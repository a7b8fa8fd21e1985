/*
 * NetworkRequestManager calls buildRequest before sending, then handleResponse with the raw bytes
 * or handleError with the failure, and passes request metrics to onRequestFinished.
 */
package com.nornera.android.core.data;

import android.content.Context;

/**
 * A config that a NetworkRequestManager loads: the client builds the request body and handles
 * the answer.
 */
public interface NetworkClient
{
    boolean load(DataCallback<PersistentCacheEntry> callback);

    String getName();

    /**
     * Returns null after giving the callback the error when no body can be built.
     */
    NetworkResponse buildRequest(Context context, DataCallback<PersistentCacheEntry> callback);

    void handleResponse(Context context, byte[] response, DataCallback<PersistentCacheEntry> callback);

    void handleError(Throwable error, DataCallback<PersistentCacheEntry> callback);

    void onRequestFinished(Context context, RequestMetrics metrics);
}

/*
 * Abstract base of one API call. Subclasses supply the request, the parsing of the body into T and
 * the handling of metrics, and the callback given at construction is held for the caller.
 * onRequestFinished forwards to reportMetrics, and getRequestBuilder calls createRequest again on
 * every call.
 */
package com.nornera.android.core.data;

/**
 * One API call: builds its request, parses the response body and receives the request's metrics.
 * RequestExecutor runs it.
 */
public abstract class RequestTask<T>
{
    private final RequestCallback callback;

    public RequestTask(RequestCallback callback)
    {
        this.callback = callback;
    }

    public abstract RequestBuilder createRequest() throws Throwable;

    public abstract void reportMetrics(RequestMetrics metrics) throws Throwable;

    public abstract T parseResponse(byte[] data) throws Throwable;

    public RequestCallback getCallback()
    {
        return callback;
    }

    public RequestBuilder getRequestBuilder() throws Throwable
    {
        return createRequest();
    }

    /**
     * The operation that keeps this call's access token; none by default.
     */
    public StorageOperation<?> getStorageOperation()
    {
        return null;
    }

    /**
     * True only when a subclass overrides getStorageOperation to return non-null; with the base
     * default it is false.
     */
    public boolean requiresAccessToken()
    {
        return getStorageOperation() != null;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onAccessTokenRefreshed()
    {
    }

    public void onRequestFinished(RequestMetrics metrics) throws Throwable
    {
        reportMetrics(metrics);
    }
}

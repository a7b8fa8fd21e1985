/*
 * The no-argument constructor passes a null callback to RequestTask.
 */
package com.nornera.android.core.data;

public abstract class ApiCall<T> extends RequestTask<T>
{
    public ApiCall()
    {
        this(null);
    }

    public ApiCall(RequestCallback callback)
    {
        super(callback);
    }
}

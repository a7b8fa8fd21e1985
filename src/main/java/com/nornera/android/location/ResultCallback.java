/*
 * Passes onSuccess on to onResult, so a value delivered through onEvent reaches onResult.
 */
package com.nornera.android.location;

/**
 * Callback whose value hook is onResult.
 */
public abstract class ResultCallback<T> extends OperationCallback<T>
{
    public ResultCallback(Object owner)
    {
        super(owner);
    }

    @Override
    public void onSuccess(T value)
    {
        onResult(value);
    }

    public void onResult(T value)
    {
    }
}

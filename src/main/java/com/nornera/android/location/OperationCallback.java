/*
 * Routes onEvent into onSuccess, which does nothing unless overridden; errors still arrive through
 * onError.
 */
package com.nornera.android.location;

/**
 * Result callback whose value hook is onSuccess.
 */
public abstract class OperationCallback<T> extends LocationResultCallback<T>
{
    public OperationCallback(Object owner)
    {
        super(owner);
    }

    @Override
    public void onEvent(T event)
    {
        onSuccess(event);
    }

    public void onSuccess(T value)
    {
    }
}

/*
 * OperationCallback whose owner decides which thread LocationContext delivers it on.
 */
package com.nornera.android.location;

/**
 * Callback that takes each value through onEvent, whether it comes from the bus or as a result.
 */
public abstract class EventCallback<T> extends OperationCallback<T>
{
    public EventCallback(Object owner)
    {
        super(owner);
    }
}

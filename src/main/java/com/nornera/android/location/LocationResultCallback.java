/*
 * Listener subtype for the results of requests made to another component; it is delivered like any
 * bus listener.
 */
package com.nornera.android.location;

/**
 * Receives the outcome of a request handed to another component.
 */
public abstract class LocationResultCallback<T> extends LocationEventListener<T>
{
    public LocationResultCallback(Object owner)
    {
        super(owner);
    }
}

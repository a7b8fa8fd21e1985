/*
 * Base listener that holds an owner, which LocationContext uses both to choose the delivery thread
 * and to remove the listener on release. Both hooks do nothing by default.
 */
package com.nornera.android.location;

/**
 * A listener bound to its owner: LocationContext delivers to it on the owner's thread when the owner
 * is a LocationComponent, on the caller's thread otherwise.
 */
public abstract class LocationEventListener<T>
{
    private final Object owner;

    public LocationEventListener(Object owner)
    {
        // The owner is compared by identity on release, so pass the component itself.
        this.owner = owner;
    }

    public Object getOwner()
    {
        return owner;
    }

    public void onEvent(T event)
    {
    }

    public void onError(LocationError error)
    {
    }
}

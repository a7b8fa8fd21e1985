/*
 * Listener subtype that adds nothing beyond an owner and the default empty hooks.
 */
package com.nornera.android.location;

/**
 * Bus listener of a component for the requests other components post to it.
 */
public abstract class UserPreferences<T> extends LocationEventListener<T>
{
    public UserPreferences(Object owner)
    {
        super(owner);
    }
}

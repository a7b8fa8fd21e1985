/*
 * Bus event that pairs a broadcast's action with its extras.
 */
package com.nornera.android.location;

import android.os.Bundle;

/**
 * A broadcast that LocationReceiver received, with its extras (a geofence transition).
 */
public class BroadcastEvent implements LocationEvent
{
    private final String action;
    private final Bundle extras;

    public BroadcastEvent(String action, Bundle extras)
    {
        this.action = action;
        // Null extras become an empty Bundle, so getExtras never returns null and listeners can
        // read keys from it directly.
        this.extras = extras != null ? extras : new Bundle();
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
    }
}

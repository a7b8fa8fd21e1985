/*
 * Immutable event pairing a fix with its single-update flag. LocationCallback.onEvent unpacks both
 * into onLocation, so subclasses never see the event itself.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.LocationEvent;

/**
 * A fix; singleUpdate tells whether it answers a single-update request.
 */
public class ScanEvent implements LocationEvent
{
    private final Location location;
    private final boolean singleUpdate;

    public ScanEvent(Location location, boolean singleUpdate)
    {
        this.location = location;
        this.singleUpdate = singleUpdate;
    }

    public Location getLocation()
    {
        return location;
    }

    public boolean isSingleUpdate()
    {
        return singleUpdate;
    }
}

/*
 * Adapts the generic event listener to location fixes. Each ScanEvent is split into its Location
 * and its single-update flag, and both are handed to the subclass's onLocation.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.LocationEventListener;

/**
 * Receives the fixes of a LocationRequest and the fixes published on the bus.
 */
public abstract class LocationCallback extends LocationEventListener<ScanEvent>
{
    public LocationCallback(Object owner)
    {
        super(owner);
    }

    @Override
    public void onEvent(ScanEvent event)
    {
        onLocation(event.getLocation(), event.isSingleUpdate());
    }

    public abstract void onLocation(Location location, boolean singleUpdate);
}

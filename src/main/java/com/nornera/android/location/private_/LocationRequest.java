/*
 * Immutable request pairing the callback that will get the fix with one of two request types. The
 * static factories pick the type each consumer needs, so callers rarely pass a raw int.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

/**
 * Asks ActiveLocationProvider for a fix. A SINGLE_UPDATE request makes the providers look for one;
 * a CACHED one takes a fresh last fix or waits for the next passive one.
 */
public class LocationRequest implements LocationEvent
{
    public static final int SINGLE_UPDATE = 1;
    public static final int CACHED = 2;

    private final LocationCallback callback;
    private final int requestType;

    public LocationRequest(LocationCallback callback, int requestType)
    {
        this.callback = callback;
        this.requestType = requestType;
    }

    /**
     * The detector settles for a recent fix or the next passive one. CACHED therefore does not on
     * its own make the providers search for a new fix.
     */
    public static LocationRequest forDetector(LocationCallback callback)
    {
        return new LocationRequest(callback, CACHED);
    }

    /**
     * The predictor places its geofence at the fix, so it needs a new one.
     */
    public static LocationRequest forPredictor(LocationCallback callback)
    {
        return new LocationRequest(callback, SINGLE_UPDATE);
    }

    public LocationCallback getCallback()
    {
        return callback;
    }

    public int getRequestType()
    {
        return requestType;
    }
}

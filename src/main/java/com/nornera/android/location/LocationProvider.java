/*
 * Gives access to the location engine's bus and a call that starts its components.
 */
package com.nornera.android.location;

/**
 * The location engine: the LocationContext and the components that track the device on it.
 */
public interface LocationProvider
{
    LocationContext getLocationContext();

    /**
     * Starts the tracking components once.
     */
    void start();
}

package com.nornera.android.location.geofencing;

public interface GeofencingManager
{
    void start();
}

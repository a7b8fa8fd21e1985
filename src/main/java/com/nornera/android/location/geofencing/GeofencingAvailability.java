package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.util.PlayServices;
import com.nornera.android.core.util.ValidationUtils;

public final class GeofencingAvailability
{
    private GeofencingAvailability()
    {
    }

    /**
     * Play Services' geofencing is on the device.
     */
    public static boolean isEnabled(Context context)
    {
        return PlayServices.isGeofenceAvailable(context);
    }

    /**
     * Geofencing is on the device and the app may use it.
     */
    public static boolean isAllowed(Context context)
    {
        return isEnabled(context) && ValidationUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}

package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.nornera.android.location.LocationReceiver;

/**
 * The predictor's geofence when Play Services' geofencing is missing: a LocationManager proximity
 * alert whose broadcast tells the predictor to recheck.
 */
public class GeofenceTracker
{
    static final String ACTION_RECHECK = "com.nornera.android.QM7IBLWF3JWKRO7PWOZB";

    private final Context context;
    private final PendingIntent pendingIntent;

    public GeofenceTracker(Context context)
    {
        this.context = context;
        // The system fills in whether the device entered, so the intent stays mutable.
        this.pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_RECHECK).setClass(context, LocationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private LocationManager locationManager()
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void clear()
    {
        locationManager().removeProximityAlert(pendingIntent);
    }

    /**
     * @return false when the alert can't be set (no location permission)
     */
    public boolean register(double latitude, double longitude, float radius)
    {
        try
        {
            locationManager().addProximityAlert(latitude, longitude, radius, -1, pendingIntent);
            return true;
        }
        catch (SecurityException e)
        {
            return false;
        }
    }
}

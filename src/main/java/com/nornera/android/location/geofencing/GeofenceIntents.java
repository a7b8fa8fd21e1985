package com.nornera.android.location.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.LocationReceiver;

/**
 * The broadcast that Play Services sends geofence transitions to: LocationReceiver, with the only
 * action GeofenceRegistry handles.
 */
public final class GeofenceIntents
{
    public static final String ACTION_GEOFENCE = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";

    private GeofenceIntents()
    {
    }

    public static PendingIntent getPendingIntent(Context context)
    {
        Intent intent = new Intent(ACTION_GEOFENCE).setClass(context, LocationReceiver.class);
        // Play Services fills the transition into the intent, so it must stay mutable.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}

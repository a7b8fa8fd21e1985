/*
 * Forwards every received broadcast that has an action to the location bus twice: once as an
 * ActionEvent with the action alone, and once as a BroadcastEvent with its extras. The bus matches
 * exact classes, so each listener picks one form through the type it registers for.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.location.private_.LocationSdkAccessor;

/**
 * Target of the location alarms, the geofence transitions and the boot broadcast: hands each one
 * to the location engine's bus.
 */
public class LocationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Intents with no action are dropped before the engine is reached.
        if (intent == null || intent.getAction() == null)
        {
            return;
        }
        LocationContext locationContext = LocationSdkAccessor.getLocationProvider().getLocationContext();
        // Nothing is posted when the provider has no context.
        if (locationContext != null)
        {
            locationContext.post(new ActionEvent(intent.getAction()));
            locationContext.post(new BroadcastEvent(intent.getAction(), intent.getExtras()));
        }
    }
}

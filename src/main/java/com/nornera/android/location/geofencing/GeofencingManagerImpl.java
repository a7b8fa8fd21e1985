package com.nornera.android.location.geofencing;

import android.content.Context;

import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.private_.GeofenceManager;
import com.nornera.android.location.private_.GeofenceRegistry;
import com.nornera.android.location.private_.LocationSdkAccessor;

import java.util.Arrays;

/**
 * Starts the two geofencing components on the location engine's context: GeofenceRegistry keeps
 * the geofences, GeofenceManager hands them to Play Services.
 */
public class GeofencingManagerImpl implements GeofencingManager
{
    private final Context context;
    private boolean started;

    public GeofencingManagerImpl(Context context, ErrorReportSink logger)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized void start()
    {
        if (started)
        {
            return;
        }
        started = true;
        LocationContext locationContext = LocationSdkAccessor.getLocationProvider().getLocationContext();
        for (final LocationComponent component : Arrays.asList(GeofenceManager.create(context, locationContext),
                GeofenceRegistry.getInstance(context, locationContext)))
        {
            locationContext.execute(component, new Runnable()
            {
                @Override
                public void run()
                {
                    component.start();
                    component.resume();
                }
            });
        }
    }
}

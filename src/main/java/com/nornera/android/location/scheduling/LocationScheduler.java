/*
 * Static entry points over the provider from LocationSdkAccessor. start runs the engine only when
 * the given settings hold an app id. requestLocalization posts a single-update LocationRequest on
 * the provider's location context.
 */
package com.nornera.android.location.scheduling;

import android.content.Context;
import android.location.Location;

import com.nornera.android.core.data.AppIdSetting;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.private_.LocationCallback;
import com.nornera.android.location.private_.LocationRequest;
import com.nornera.android.location.private_.LocationSdkAccessor;

/**
 * Starts the location engine for an app id and asks it for one-shot localizations, whose fixes
 * the engine reports itself.
 */
public final class LocationScheduler
{
    private LocationScheduler()
    {
    }

    /**
     * Without an app id there is no one to report to, so nothing starts.
     */
    public static void start(Context context, AppIdSetting storage)
    {
        if (ValidationUtils.hasAppId(storage))
        {
            LocationSdkAccessor.getLocationProvider().start();
        }
    }

    public static void requestLocalization(Context context)
    {
        LocationProvider provider = LocationSdkAccessor.getLocationProvider();
        // When the provider has no location context yet, the call does nothing, and no request is
        // queued for later.
        if (provider.getLocationContext() != null)
        {
            // The callback belongs to LocationScheduler.class and ignores the fix. SINGLE_UPDATE
            // makes the providers look for a new fix instead of reusing a cached one.
            provider.getLocationContext().post(new LocationRequest(new LocationCallback(LocationScheduler.class)
            {
                @Override
                public void onLocation(Location location, boolean singleUpdate)
                {
                }
            }, LocationRequest.SINGLE_UPDATE));
        }
    }
}

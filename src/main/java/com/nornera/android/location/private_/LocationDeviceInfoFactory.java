/*
 * Produces a fully populated LocationDeviceInfo. The parent builder creates the instance and fills
 * the common fields using storage and device settings obtained from the accessor, then the
 * location loaders run in a fixed order. The constructor is private, so instances come only from
 * create. loadPermissions must precede loadRuntimePermissions because the latter filters the
 * former's list.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.profile.RequestParams;
import com.nornera.android.core.profile.RequestParamsBuilder;

public class LocationDeviceInfoFactory extends RequestParamsBuilder
{
    private LocationDeviceInfoFactory()
    {
        super(LocationDeviceInfo.class, LocationSdkAccessor.getCoreStorage(), LocationSdkAccessor.getDeviceSettings());
    }

    public static LocationDeviceInfo create(Context context)
    {
        return new LocationDeviceInfoFactory().createLocationDeviceInfo(context);
    }

    /**
     * Overridden so that creation driven by the parent also returns the subclass with its location
     * fields loaded.
     */
    @Override
    public RequestParams createParams(Context context)
    {
        return createLocationDeviceInfo(context);
    }

    public LocationDeviceInfo createLocationDeviceInfo(Context context)
    {
        // The cast expects the parent to build an instance of the class passed to it in the
        // constructor.
        LocationDeviceInfo deviceInfo = (LocationDeviceInfo) super.createParams(context);
        LocationDeviceInfo.loadPermissions(context, deviceInfo);
        LocationDeviceInfo.loadRuntimePermissions(context, deviceInfo);
        LocationDeviceInfo.loadGooglePlayInfo(context, deviceInfo);
        LocationDeviceInfo.loadWifiStatus(deviceInfo);
        LocationDeviceInfo.loadProviderState(context, deviceInfo);
        LocationDeviceInfo.loadUserData(context, deviceInfo);
        return deviceInfo;
    }
}

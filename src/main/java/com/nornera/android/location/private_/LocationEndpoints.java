/*
 * Static factories for the request options of the location config call and the analytics call.
 * Each call builds a new RequestOptions, so a caller can change the options it gets without
 * touching anyone else's.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.RequestOptions;

/**
 * The location SDK's server endpoints; RequestOptions.onServer points them at the server set for this
 * machine.
 */
public final class LocationEndpoints
{
    private LocationEndpoints()
    {
    }

    public static RequestOptions configEndpoint()
    {
        RequestOptions options = RequestOptions.create(RequestOptions.onServer("https://sdk.ad-platform.example/v3/location_config"));
        options.post();
        return options;
    }

    public static RequestOptions analyticsEndpoint()
    {
        return new RequestOptions(1, RequestOptions.onServer("https://sdk-analytics.notify-platform.example/location/v1"));
    }
}

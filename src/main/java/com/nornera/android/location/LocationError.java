/*
 * Immutable failure value that pairs a code constant with a source number. requestFailed,
 * geofencingUnavailable and withCode always use source 0.
 */
package com.nornera.android.location;

/**
 * Why a location, Wi-Fi scan or geofence request failed; source 4 is Wi-Fi, 5 is location.
 */
public class LocationError
{
    public static final int UNAVAILABLE = 1;
    public static final int TIMEOUT = 2;
    public static final int REQUEST_FAILED = 3;
    public static final int GEOFENCING_UNAVAILABLE = 4;

    private final int code;
    private final int source;

    /**
     * Private, so every instance comes from one of the factories below.
     */
    private LocationError(int code, int source)
    {
        this.code = code;
        this.source = source;
    }

    public static LocationError unavailable(int source)
    {
        return new LocationError(UNAVAILABLE, source);
    }

    public static LocationError timeout(int source)
    {
        return new LocationError(TIMEOUT, source);
    }

    public static LocationError requestFailed()
    {
        return new LocationError(REQUEST_FAILED, 0);
    }

    public static LocationError geofencingUnavailable()
    {
        return new LocationError(GEOFENCING_UNAVAILABLE, 0);
    }

    /**
     * Accepts any code, including values outside the four constants.
     */
    public static LocationError withCode(int code)
    {
        return new LocationError(code, 0);
    }

    public int getCode()
    {
        return code;
    }

    public int getSource()
    {
        return source;
    }

    @Override
    public String toString()
    {
        // For example, timeout(5) prints "LocationError{code=2, source=5}".
        return "LocationError{code=" + code + ", source=" + source + '}';
    }
}

package com.nornera.android.engagement.request;

/**
 * The type of request for device registration.
 */

public enum RequestType
{
    /**
     * The request to register a device.
     */
    REGISTER("register"),

    /**
     * The request to opt-in a device.
     */
    OPT_IN("opt_in"),

    /**
     * The request to opt-out a device.
     */
    OPT_OUT("opt_out"),

    /**
     * The unknown request type.
     */
    UNKNOWN("unknown");

    /**
     * This is the wire name; toString returns it instead of the constant name, e.g. OPT_IN gives
     * "opt_in".
     */
    private String value;

    private RequestType(String typeStr)
    {
        value = typeStr;
    }

    @Override
    public String toString()
    {
        return value;
    }

}

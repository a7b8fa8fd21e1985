package com.nornera.android.engagement.request;

/**
 * A class that contains data representing a device opt out request which can be consumed by the server.
 */
public final class OptOutDeviceRequest
        extends DeviceRequest
{

    private OptOutDeviceRequest(Builder builder)
    {
        super(builder);
    }

    public static class Builder
            extends DeviceRequest.Builder<Builder>
    {

        @Override
        public OptOutDeviceRequest build()
        {
            // The type is forced to OPT_OUT at build time, overriding any value set on the builder
            // earlier.
            return new OptOutDeviceRequest(requestType(RequestType.OPT_OUT));
        }
    }
}

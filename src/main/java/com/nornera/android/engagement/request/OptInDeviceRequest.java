package com.nornera.android.engagement.request;

/**
 * A class that contains data representing a device opt in request which can be consumed by the server.
 */
public final class OptInDeviceRequest
        extends DeviceRequest
{

    private OptInDeviceRequest(Builder builder)
    {
        super(builder);
    }

    public static class Builder
            extends DeviceRequest.Builder<Builder>
    {

        @Override
        public OptInDeviceRequest build()
        {
            // The type is forced to OPT_IN at build time, overriding any value set on the builder
            // earlier.
            return new OptInDeviceRequest(requestType(RequestType.OPT_IN));
        }
    }
}

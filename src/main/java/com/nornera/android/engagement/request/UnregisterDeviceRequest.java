package com.nornera.android.engagement.request;

/**
 * A class that contains data representing a device unregister request, which can be consumed by the server.
 */
public final class UnregisterDeviceRequest
        extends DeviceRequest
{

    private UnregisterDeviceRequest(Builder builder)
    {
        super(builder);
    }

    public static class Builder
            extends DeviceRequest.Builder<Builder>
    {
        @Override
        public UnregisterDeviceRequest build()
        {
            // The type is not forced here, so it stays UNKNOWN unless requestType was called.
            return new UnregisterDeviceRequest(this);
        }
    }
}

package com.nornera.android.engagement.request;

/**
 * A class that contains data representing a device request, which can be consumed by the server.
 */
public class DeviceRequest
{

    private final String userId;
    private final RequestType requestType;

    /**
     * Package-private: instances come only from builder subclasses in this package.
     */
    DeviceRequest(Builder<?> builder)
    {
        this.userId = builder.userId;
        this.requestType = builder.requestType;
    }

    /**
     * Equality requires the exact same class, so requests of different subclasses with the same
     * fields are never equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DeviceRequest that = (DeviceRequest) o;

        if (userId != null ? !userId.equals(that.userId) : that.userId != null)
        {
            return false;
        }
        return requestType != null ? requestType.equals(that.requestType) : that.requestType == null;

    }

    /**
     * Gets the request type.
     *
     * @return The request type.
     */
    public RequestType getRequestType()
    {
        return requestType;
    }

    /**
     * Gets the user ID.
     *
     * @return The user ID.
     */
    public String getUserId()
    {
        return userId;
    }

    @Override
    public int hashCode()
    {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (requestType != null ? requestType.hashCode() : 0);
        return result;
    }

    /**
     * Self-typed builder, so chained setters return the subclass builder; the unchecked casts rely
     * on T being the subclass itself.
     */
    public static class Builder<T extends Builder<T>>
    {
        String userId;
        /**
         * A type that is not set stays UNKNOWN, as in UnregisterDeviceRequest.
         */
        RequestType requestType = RequestType.UNKNOWN;

        /**
         * Builds a device request.
         *
         * @return The device request.
         */
        public DeviceRequest build()
        {
            return new DeviceRequest(this);
        }

        /**
         * Sets the request type, updating the existing value set or using a default value (UNKNOWN).
         *
         * @param requestType The request type.
         * @return The {@link DeviceRequest.Builder} instance
         */
        public T requestType(RequestType requestType)
        {
            // Passing null here stores null; it is not replaced by UNKNOWN.
            this.requestType = requestType;
            return (T) this;
        }

        /**
         * Sets the user ID.
         *
         * @param userId The user ID.
         * @return The {@link DeviceRequest.Builder} instance
         */
        public T setUserId(String userId)
        {
            this.userId = userId;
            return (T) this;
        }
    }
}

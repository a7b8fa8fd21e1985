package com.nornera.android.engagement.request;

import com.nornera.android.core.util.ValidationUtils;

/**
 * A class that contains data representing a device register request, which can be consumed by the server.
 */
public final class RegisterDeviceRequest extends DeviceRequest
{

    private final String gcmSenderId;
    private final String pushProvider;
    private final String pushProviderToken;
    private final boolean pushNotificationsEnabled;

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
        // The super check compares the user id and the request type.
        if (!super.equals(o))
        {
            return false;
        }

        RegisterDeviceRequest that = (RegisterDeviceRequest) o;

        if (pushNotificationsEnabled != that.pushNotificationsEnabled)
        {
            return false;
        }
        if (gcmSenderId != null ? !gcmSenderId.equals(that.gcmSenderId) : that.gcmSenderId != null)
        {
            return false;
        }
        if (pushProvider != null ? !pushProvider.equals(that.pushProvider) : that.pushProvider != null)
        {
            return false;
        }
        return pushProviderToken != null ? pushProviderToken.equals(that.pushProviderToken) : that.pushProviderToken == null;

    }

    /**
     * Gets the GCM sender ID.
     *
     * @return The GCM sender ID.
     */
    public String getGcmSenderId()
    {
        return gcmSenderId;
    }

    /**
     * Gets the push provider.
     *
     * @return The push provider.
     */
    public String getPushProvider()
    {
        return pushProvider;
    }

    /**
     * Gets the push provider token.
     *
     * @return The push provider token.
     */
    public String getPushProviderToken()
    {
        return pushProviderToken;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (gcmSenderId != null ? gcmSenderId.hashCode() : 0);
        result = 31 * result + (pushProvider != null ? pushProvider.hashCode() : 0);
        result = 31 * result + (pushProviderToken != null ? pushProviderToken.hashCode() : 0);
        result = 31 * result + (pushNotificationsEnabled ? 1 : 0);
        return result;
    }

    /**
     * Gets if the push notifications are enabled.
     *
     * @return If the push notifications are enabled.
     */
    public boolean isPushNotificationsEnabled()
    {
        return pushNotificationsEnabled;
    }

    @Override
    public String toString()
    {
        // The printed output includes the push token and the user id.
        return "RegisterDeviceRequest{" +
                "userId='" + super.getUserId() + '\'' +
                ", gcmSenderId='" + gcmSenderId + '\'' +
                ", pushProvider='" + pushProvider + '\'' +
                ", pushProviderToken='" + pushProviderToken + '\'' +
                ", pushNotificationsEnabled=" + pushNotificationsEnabled +
                '}';
    }

    private RegisterDeviceRequest(Builder builder)
    {
        super(builder);
        this.gcmSenderId = builder.gcmSenderId;
        this.pushProvider = builder.pushProvider;
        this.pushProviderToken = builder.pushProviderToken;
        this.pushNotificationsEnabled = builder.pushNotificationsEnabled;
    }

    public static class Builder
            extends DeviceRequest.Builder<Builder>
    {

        String gcmSenderId;
        /**
         * Push notifications stay enabled unless they are turned off explicitly.
         */
        boolean pushNotificationsEnabled = true;
        String pushProvider;
        String pushProviderToken;

        /**
         * Sets the GCM sender ID.
         *
         * @param gcmSenderId The GCM sender ID.
         * @return The {@link RegisterDeviceRequest.Builder} instance
         */
        public Builder setGCMSenderId(String gcmSenderId)
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Sets if the push notifications are enabled.
         *
         * @param enabled If the push notifications are enabled.
         * @return The {@link RegisterDeviceRequest.Builder} instance
         */
        public Builder setPushNotificationsEnabled(boolean enabled)
        {
            this.pushNotificationsEnabled = enabled;
            return this;
        }

        /**
         * Sets the push provider.
         *
         * @param provider The push provider.
         * @return The {@link RegisterDeviceRequest.Builder} instance
         */
        public Builder setPushProvider(String provider)
        {
            this.pushProvider = provider;
            return this;
        }

        /**
         * Sets the push provider token.
         *
         * @param token The push provider token.
         * @return The {@link RegisterDeviceRequest.Builder} instance
         */
        public Builder setPushProviderToken(String token)
        {
            this.pushProviderToken = token;
            return this;
        }

        /**
         * Builds a device register request.
         *
         * @return The device register request.
         */
        @Override
        public RegisterDeviceRequest build()
        {
            // Either a token or a user id is required; a blank string counts as missing, as
            // isEmpty decides.
            if (ValidationUtils.isEmpty(pushProviderToken) && ValidationUtils.isEmpty(userId))
            {
                throw new IllegalArgumentException("You need to input either Push Provider Token or " +
                                                           "User Id");
            }

            // The provider is checked only after the token-or-user check, so that error is
            // reported first.
            ValidationUtils.checkNotNull(pushProvider, "Push Provider");
            // The type is forced to REGISTER, overriding any earlier requestType call.
            return new RegisterDeviceRequest(requestType(RequestType.REGISTER));
        }
    }

}

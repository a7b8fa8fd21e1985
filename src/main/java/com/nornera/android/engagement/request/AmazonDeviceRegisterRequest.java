package com.nornera.android.engagement.request;

import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.engagement.PushProviders;

/**
 * A builder to instantiate a device register request for an Amazon SNS device.
 */
public final class AmazonDeviceRegisterRequest
{

    private AmazonDeviceRegisterRequest()
    {
    }

    public static class Builder
    {

        private String amazonResourceName;
        private String gcmSenderId;
        private String userId;

        /**
         * Builds the Amazon SNS register request.
         *
         * @return A register device request.
         */
        public RegisterDeviceRequest build()
        {
            // At least one of the resource name and the user id must be non-empty; the sender id
            // is optional. The resource name is sent as the push provider token.
            if (ValidationUtils.isEmpty(amazonResourceName) && ValidationUtils.isEmpty(userId))
            {
                throw new IllegalArgumentException("You need to input either Amazon Resource Name or User Id");
            }

            // The nested build also validates its inputs and marks the request as REGISTER, with
            // push notifications enabled by default.
            return new RegisterDeviceRequest.Builder()
                    .setGCMSenderId(this.gcmSenderId)
                    .setPushProvider(PushProviders.AMAZON_SNS.toString())
                    .setPushProviderToken(this.amazonResourceName)
                    .setUserId(this.userId)
                    .build();
        }

        /**
         * Sets the Amazon Resource Name endpoint.
         *
         * @return The {@link AmazonDeviceRegisterRequest.Builder} instance
         */
        public Builder setAmazonResourceNameEndpoint(final String amazonResourceName)
        {
            this.amazonResourceName = amazonResourceName;
            return this;
        }

        /**
         * Sets the GCM sender ID.
         *
         * @return The {@link AmazonDeviceRegisterRequest.Builder} instance
         */
        public Builder setGCMSenderId(final String gcmSenderId)
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Sets the user ID.
         *
         * @return The {@link AmazonDeviceRegisterRequest.Builder} instance
         */
        public Builder setUserId(final String userId)
        {
            this.userId = userId;
            return this;
        }
    }
}

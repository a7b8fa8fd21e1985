package com.nornera.android.engagement.request;

import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.engagement.PushProviders;

/**
 * A builder that instantiates a device register request for the Webhook device.
 */
public class WebhookDeviceRegisterRequest
{

    private WebhookDeviceRegisterRequest()
    {
    }

    public static class Builder
    {

        private String gcmSenderId;
        private String userId;

        /**
         * Builds the Webhook register request.
         *
         * @return A register device request.
         */
        public RegisterDeviceRequest build()
        {
            // The user id is mandatory because no push token is ever set for this provider.
            if (ValidationUtils.isEmpty(userId))
            {
                throw new IllegalArgumentException("You need to input the User Id");
            }

            // No token is set, so the nested token-or-user check passes only because of the user
            // id checked above.
            return new RegisterDeviceRequest.Builder()
                    .setGCMSenderId(gcmSenderId)
                    .setUserId(userId)
                    .setPushProvider(PushProviders.WEBHOOK.toString())
                    .build();
        }

        /**
         * Sets the GCM sender ID.
         *
         * @return The {@link WebhookDeviceRegisterRequest.Builder} instance
         */
        public Builder setGCMSenderId(final String gcmSenderId)
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Sets the user ID.
         *
         * @return The {@link WebhookDeviceRegisterRequest.Builder} instance
         */
        public Builder setUserId(final String userId)
        {
            this.userId = userId;
            return this;
        }
    }
}

package com.nornera.android.engagement.request;

import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.engagement.PushProviders;

/**
 * A builder to instantiate a device register request for a Firebase device.
 */
public class FirebaseDeviceRegisterRequest
{
    private FirebaseDeviceRegisterRequest()
    {
    }

    public static class Builder
    {

        private String firebaseToken;
        private String gcmSenderId;
        private String userId;

        /**
         * Builds the Firebase register request.
         *
         * @return A register device request.
         */
        public RegisterDeviceRequest build()
        {
            // At least one of the token and the user id must be non-empty; the Firebase token is
            // sent as the push provider token.
            if (ValidationUtils.isEmpty(firebaseToken) && ValidationUtils.isEmpty(userId))
            {
                throw new IllegalArgumentException("You need to input either Firebase Resource Name or User Id");
            }

            return new RegisterDeviceRequest.Builder()
                    .setGCMSenderId(this.gcmSenderId)
                    .setPushProvider(PushProviders.FIREBASE.toString())
                    .setPushProviderToken(this.firebaseToken)
                    .setUserId(this.userId)
                    .build();
        }

        /**
         * Sets the Firebase token.
         *
         * @return The {@link FirebaseDeviceRegisterRequest.Builder} instance
         */
        public Builder setFirebaseToken(final String firebaseToken)
        {
            this.firebaseToken = firebaseToken;
            return this;
        }

        /**
         * Sets the GCM sender ID.
         *
         * @return The {@link FirebaseDeviceRegisterRequest.Builder} instance
         */
        public Builder setGCMSenderId(final String gcmSenderId)
        {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        /**
         * Sets the user ID.
         *
         * @return The {@link FirebaseDeviceRegisterRequest.Builder} instance
         */
        public Builder setUserId(final String userId)
        {
            this.userId = userId;
            return this;
        }
    }
}

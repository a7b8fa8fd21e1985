/*
 * Device configuration for registration, which adds push provider details and a notifications flag
 * to the base ids. Its builder requires applicationId, norneRaId and pushProvider and does not
 * check advertisingId. It also requires that pushProviderToken and userId are not both empty, and
 * only then runs the private constructor to copy the builder's values. Equality and hashing extend
 * the base versions with the four extra fields.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ValidationUtils;

public class RegisterDeviceConfig extends DeviceConfig {

    private final String gcmToken;
    private final String pushProvider;
    private final String pushProviderToken;
    private final boolean pushNotificationsEnabled;

    public String getGcmToken() {
        return gcmToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check comes before super.equals, which repeats a getClass comparison, so
        // a subclass instance never equals a RegisterDeviceConfig.
        if (o == null || RegisterDeviceConfig.class != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RegisterDeviceConfig that = (RegisterDeviceConfig) o;

        // The string fields below treat two nulls as equal, which matches the null-as-0 rule in
        // hashCode.
        if (pushNotificationsEnabled != that.pushNotificationsEnabled) return false;
        if (gcmToken != null ? !gcmToken.equals(that.gcmToken) : that.gcmToken != null) return false;
        if (pushProvider != null ? !pushProvider.equals(that.pushProvider) : that.pushProvider != null)
            return false;
        return pushProviderToken != null ? pushProviderToken.equals(that.pushProviderToken) : that.pushProviderToken == null;

    }

    public String getPushProvider() {
        return pushProvider;
    }

    public String getPushProviderToken() {
        return pushProviderToken;
    }

    public boolean isPushNotificationsEnabled() {
        return pushNotificationsEnabled;
    }

    @Override
    public int hashCode() {
        // Continues the base hash with the same fold by 31, where the flag adds 1 when true. Two
        // configs that differ only in the flag therefore get hashes that differ by exactly 1.
        int result = super.hashCode();
        result = 31 * result + (gcmToken != null ? gcmToken.hashCode() : 0);
        result = 31 * result + (pushProvider != null ? pushProvider.hashCode() : 0);
        result = 31 * result + (pushProviderToken != null ? pushProviderToken.hashCode() : 0);
        result = 31 * result + (pushNotificationsEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RegisterDeviceConfig{" +
                "advertisingId='" + advertisingId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", vendorId='" + norneRaId + '\'' +
                ", gcmToken='" + gcmToken + '\'' +
                ", userId='" + userId + '\'' +
                ", pushProvider='" + pushProvider + '\'' +
                ", pushProviderToken='" + pushProviderToken + '\'' +
                ", pushNotificationsEnabled=" + pushNotificationsEnabled +
                '}';
    }

    /**
     * The base constructor copies the four shared ids, and the four registration fields are then
     * copied from the same builder.
     */
    private RegisterDeviceConfig(final RegisterDeviceConfigBuilder registerDeviceConfigBuilder) {
        super(registerDeviceConfigBuilder);

        gcmToken = registerDeviceConfigBuilder.gcmToken;
        pushProvider = registerDeviceConfigBuilder.pushProvider;
        pushProviderToken = registerDeviceConfigBuilder.pushProviderToken;
        pushNotificationsEnabled = registerDeviceConfigBuilder.pushNotificationsEnabled;
    }

    public static class RegisterDeviceConfigBuilder extends DeviceConfigBuilder<RegisterDeviceConfigBuilder> {

        private String gcmToken;
        private String pushProvider;
        private String pushProviderToken;
        public boolean pushNotificationsEnabled;

        /**
         * Returns RegisterDeviceConfigBuilder directly, the same type the inherited setters return
         * here through T, so all setters chain in any order.
         */
        public RegisterDeviceConfigBuilder setPushProvider(final String pushProvider) {
            this.pushProvider = pushProvider;
            return this;
        }


        public RegisterDeviceConfigBuilder setPushProviderToken(final String pushProviderToken) {
            this.pushProviderToken = pushProviderToken;
            return this;
        }

        public RegisterDeviceConfig build() {

            ValidationUtils.checkNotNull(applicationId, "Application Id");
            ValidationUtils.checkNotNull(norneRaId, "Vendor Id");

            ValidationUtils.checkNotNull(pushProvider, "Push Provider");

            // If ValidationUtils.isEmpty holds for both pushProviderToken and userId, build throws
            // IllegalArgumentException. Either value on its own is enough to pass.
            if (ValidationUtils.isEmpty(pushProviderToken) && ValidationUtils.isEmpty(userId)) {
                throw new IllegalArgumentException("You need to input either Push Provider Token or User Id");
            }

            return new RegisterDeviceConfig(this);
        }

        /**
         * Stays false when this setter is never called, since that is a boolean field's default.
         */
        public RegisterDeviceConfigBuilder setPushNotificationsEnabled(final boolean enabled) {
            this.pushNotificationsEnabled = enabled;
            return this;
        }
    }
}

/*
 * Device configuration validated the same way as DevicePushConfig. Its builder's build() checks
 * advertisingId, applicationId and norneRaId with checkNotNull and leaves userId optional, and the
 * private constructor makes build() the only way to create one.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ValidationUtils;

public class PushDeviceConfig extends DeviceConfig {

    @Override
    public String toString() {
        return "DevicePushConfig{" +
                "advertisingId='" + advertisingId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", vendorId='" + norneRaId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    private PushDeviceConfig(final PushDeviceConfigBuilder devicePushConfigBuilder) {
        super(devicePushConfigBuilder);
    }

    /**
     * Passing itself as the type argument makes the inherited setters return
     * PushDeviceConfigBuilder, so calls can chain into build().
     */
    public static class PushDeviceConfigBuilder extends DeviceConfigBuilder<PushDeviceConfigBuilder> {

        public PushDeviceConfig build() {

            ValidationUtils.checkNotNull(advertisingId, "Advertising Id");
            ValidationUtils.checkNotNull(applicationId, "Application Id");
            ValidationUtils.checkNotNull(norneRaId, "Vendor Id");

            return new PushDeviceConfig(this);
        }
    }
}

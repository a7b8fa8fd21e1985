/*
 * Device configuration that carries only the base ids. Its builder's build() runs checkNotNull on
 * advertisingId, applicationId and norneRaId and leaves userId optional.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ValidationUtils;

public class DevicePushConfig extends DeviceConfig {

    @Override
    public String toString() {
        return "DevicePushConfig{" +
                "advertisingId='" + advertisingId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", vendorId='" + norneRaId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * Private, so the builder's build() is the only way to obtain an instance.
     */
    private DevicePushConfig(final DevicePushConfigBuilder devicePushConfigBuilder) {
        super(devicePushConfigBuilder);
    }

    public static class DevicePushConfigBuilder extends DeviceConfigBuilder<DevicePushConfigBuilder> {

        public DevicePushConfig build() {

            ValidationUtils.checkNotNull(advertisingId, "Advertising Id");
            ValidationUtils.checkNotNull(applicationId, "Application Id");
            ValidationUtils.checkNotNull(norneRaId, "Vendor Id");

            return new DevicePushConfig(this);
        }
    }
}

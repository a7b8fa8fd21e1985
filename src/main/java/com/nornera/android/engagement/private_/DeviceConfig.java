/*
 * Holds the four string identifiers that every device configuration carries, and a self-typed
 * builder that subclasses extend. A subclass builder sets the ids through the inherited setters,
 * and its build() validates them. The subclass constructor then passes the builder here, so the
 * base fields are copied once and never change. Subclasses read these package-private fields
 * directly in their own toString and equality code.
 */
package com.nornera.android.engagement.private_;

public class DeviceConfig {

    final String advertisingId;
    final String applicationId;
    final String norneRaId;
    final String userId;

    /**
     * Package-private, so only classes in this package, such as the subclasses and their builders,
     * can create instances. Null ids are copied as they are and are checked, if at all, by the
     * subclass build().
     */
    DeviceConfig(final DeviceConfigBuilder<?> deviceConfigBuilder) {

        advertisingId = deviceConfigBuilder.advertisingId;
        applicationId = deviceConfigBuilder.applicationId;
        norneRaId = deviceConfigBuilder.norneRaId;
        userId = deviceConfigBuilder.userId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getNorneRaId() {
        return norneRaId;
    }

    public String getUserId() {
        return userId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact runtime classes, so a DevicePushConfig and a PushDeviceConfig with
        // identical ids are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        DeviceConfig that = (DeviceConfig) o;

        if (advertisingId != null ? !advertisingId.equals(that.advertisingId) : that.advertisingId != null)
            return false;
        if (applicationId != null ? !applicationId.equals(that.applicationId) : that.applicationId != null)
            return false;
        if (norneRaId != null ? !norneRaId.equals(that.norneRaId) : that.norneRaId != null)
            return false;
        return userId != null ? userId.equals(that.userId) : that.userId == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual fold with a multiplier of 31 and counts null as 0. With all four ids null
        // the result is 0, which agrees with equals treating two nulls as equal.
        int result = advertisingId != null ? advertisingId.hashCode() : 0;
        result = 31 * result + (applicationId != null ? applicationId.hashCode() : 0);
        result = 31 * result + (norneRaId != null ? norneRaId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DeviceConfig{" +
                "advertisingId='" + advertisingId + '\'' +
                ", applicationId='" + applicationId + '\'' +
                ", vendorId='" + norneRaId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * The recursive type T lets each inherited setter return the concrete subclass builder, so a
     * chain such as setUserId(...).build() reaches the subclass build(). The unchecked casts hold
     * only if each subclass passes itself as T.
     */
    public static class DeviceConfigBuilder<T extends DeviceConfigBuilder<T>> {

        String advertisingId;
        String applicationId;
        String norneRaId;
        String userId;

        public T setAdvertisingId(final String advertisingId) {
            this.advertisingId = advertisingId;
            //noinspection unchecked
            return (T) this;

        }

        public T setApplicationId(final String applicationId) {
            this.applicationId = applicationId;
            //noinspection unchecked
            return (T) this;

        }

        public T setNorneRaId(final String norneRaId) {
            this.norneRaId = norneRaId;
            //noinspection unchecked
            return (T) this;

        }

        public T setUserId(final String userId) {
            this.userId = userId;
            //noinspection unchecked
            return (T) this;
        }
    }
}

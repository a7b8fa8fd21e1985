/*
 * Holds the scan settings: the GPS and Wi-Fi scan timeouts in milliseconds, and whether the GPS
 * and network providers are enabled. The defaults are 30000 ms for GPS, 15000 ms for Wi-Fi,
 * network provider on and GPS provider off. The builder takes boxed values so that null can mean
 * "not set", and the private constructor swaps each null for its default. There are no public
 * setters; after construction only resetDefaults, reachable within the package, changes the
 * values.
 */
package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

public final class ScanConfig
{

    public static final long DEFAULT_GPS_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    public static final long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    private long gpsScanTimeout;

    private boolean gpsProviderEnabled;

    private boolean networkProviderEnabled;

    private long wifiScanTimeout;

    /**
     * Example: a builder with only wifiScanTimeout set to 5000 yields gpsScanTimeout 30000,
     * gpsProviderEnabled false, networkProviderEnabled true and wifiScanTimeout 5000.
     */
    private ScanConfig(ScanConfigBuilder builder)
    {
        this.gpsScanTimeout = (builder.gpsScanTimeout != null) ? builder.gpsScanTimeout : DEFAULT_GPS_SCAN_TIMEOUT;
        this.gpsProviderEnabled = (builder.gpsProviderEnabled != null) ? builder.gpsProviderEnabled : false;
        this.networkProviderEnabled = (builder.networkProviderEnabled != null) ? builder.networkProviderEnabled : true;
        this.wifiScanTimeout = (builder.wifiScanTimeout != null) ? builder.wifiScanTimeout : DEFAULT_WIFI_SCAN_TIMEOUT;
    }

    /**
     * Fields stay null until set. Passing null to a setter means that value gets its default at
     * build time.
     */
    public static class ScanConfigBuilder
    {

        private Long gpsScanTimeout;
        private Boolean gpsProviderEnabled;
        private Boolean networkProviderEnabled;
        private Long wifiScanTimeout;


        public ScanConfigBuilder setGpsScanTimeout(Long gpsScanTimeout)
        {
            this.gpsScanTimeout = gpsScanTimeout;
            return this;
        }

        public ScanConfigBuilder setNetworkProviderEnabled(Boolean networkProviderEnabled)
        {
            this.networkProviderEnabled = networkProviderEnabled;
            return this;
        }

        public ScanConfigBuilder setGpsProviderEnabled(Boolean gpsProviderEnabled)
        {
            this.gpsProviderEnabled = gpsProviderEnabled;
            return this;
        }

        public ScanConfigBuilder setWifiScanTimeout(Long wifiScanTimeout)
        {
            this.wifiScanTimeout = wifiScanTimeout;
            return this;
        }


        public ScanConfig build()
        {
            return new ScanConfig(this);
        }
    }

    /**
     * Starts from the same defaults the builder applies to null values.
     */
    public ScanConfig()
    {
        this.resetDefaults();
    }

    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    /**
     * Used by the no-arg constructor and by LocationSdkConfig.reset. These values must match the
     * fallbacks in the private constructor.
     */
    protected void resetDefaults()
    {
        this.wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;
        this.gpsScanTimeout = DEFAULT_GPS_SCAN_TIMEOUT;
        this.networkProviderEnabled = true;
        this.gpsProviderEnabled = false;
    }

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

        ScanConfig that = (ScanConfig) o;

        if (gpsScanTimeout != that.gpsScanTimeout)
        {
            return false;
        }
        if (gpsProviderEnabled != that.gpsProviderEnabled)
        {
            return false;
        }
        if (networkProviderEnabled != that.networkProviderEnabled)
        {
            return false;
        }
        return wifiScanTimeout == that.wifiScanTimeout;

    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int by XORing the high 32 bits onto the low 32 bits. For 30000
        // the high half is zero, so the fold is simply 30000.
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout ^ (wifiScanTimeout >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "ScanConfig{" +
                "gpsScanTimeout=" + gpsScanTimeout +
                ", gpsProviderEnabled=" + gpsProviderEnabled +
                ", networkProviderEnabled=" + networkProviderEnabled +
                ", wifiScanTimeout=" + wifiScanTimeout +
                '}';
    }
}

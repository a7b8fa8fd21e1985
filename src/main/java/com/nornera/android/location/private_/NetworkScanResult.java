/*
 * Immutable snapshot of one Wi-Fi access point from a platform scan, built only through
 * NetworkScanResultBuilder. fromScanResult copies the platform fields and lower-cases the BSSID.
 * It derives whether the network is secured from the capability string. It adds the timestamp and
 * venue name only on platform versions that provide them. equals and hashCode compare all stored
 * fields, so two scans of the same access point differ when signal level or timestamp changes.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.nornera.android.core.util.ValidationUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class NetworkScanResult
{

    private String ssid;

    private String bssid;

    private String capabilities;

    /**
     * Signal strength in dBm as reported by the platform scan.
     */
    private int level;

    /**
     * Channel frequency in MHz from the platform scan.
     */
    private int frequency;

    /**
     * True when this access point's BSSID matches the connected network's; the caller decides
     * this.
     */
    private boolean connected;

    /**
     * Wall-clock milliseconds from toElapsedTime, or null below API 17.
     */
    private Long timestamp;

    /**
     * True when the capabilities contain WPA or WEP.
     */
    private boolean authenticationEnabled;

    /**
     * Null below API 23 or when the platform reports no venue.
     */
    private String venueName;

    /**
     * Matches anywhere in the capability string, so a tag such as [WPA2-PSK-CCMP] counts through
     * its WPA prefix, while [ESS] alone does not.
     */
    static final Pattern SECURITY_PATTERN = Pattern.compile("(WPA)|(WEP)");

    /**
     * Copies platform fields as they are, except the BSSID and the security flag. The BSSID is
     * lower-cased with Locale.US so the result does not depend on the device language. NewApi is
     * suppressed because the timestamp and venue name are read only behind the version checks
     * below.
     */
    @SuppressLint("NewApi")
    public static NetworkScanResult fromScanResult(ScanResult result, boolean connected)
    {
        final NetworkScanResultBuilder builder = new NetworkScanResultBuilder()
            .setSsid(result.SSID)
            .setBssid(result.BSSID != null ? result.BSSID.toLowerCase(Locale.US) : null)
            .setCapabilities(result.capabilities)
            .setLevel(result.level)
            .setFrequency(result.frequency)
            .setConnected(connected)
            .setAuthenticationEnabled(matchesPattern(result.capabilities, SECURITY_PATTERN));

        if (isTimestampAvailable())
        {
            // The raw value is microseconds since boot; it becomes wall-clock milliseconds here.
            builder.setTimestamp(toElapsedTime(result.timestamp));
        }
        if (isVenueNameAvailable())
        {
            // A null venue name leaves the field null.
            builder.setVenueName(result.venueName != null ? result.venueName.toString() : null);
        }

        return builder.build();
    }

    /**
     * ScanResult gained its timestamp field in API 17.
     */
    private static boolean isTimestampAvailable() {
        return ValidationUtils.isAtLeastApi17();
    }

    /**
     * ScanResult gained venueName in API 23.
     */
    private static boolean isVenueNameAvailable() {
        return ValidationUtils.isAtLeastApi23();
    }

    public String getSsid()
    {
        return ssid;
    }

    public String getBssid()
    {
        return bssid;
    }

    public int getLevel()
    {
        return level;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public boolean isAuthenticationEnabled()
    {
        return authenticationEnabled;
    }

    /**
     * Compares all nine fields, capabilities and frequency included, matching hashCode.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NetworkScanResult that = (NetworkScanResult) o;

        if (level != that.level) return false;
        if (frequency != that.frequency) return false;
        if (connected != that.connected) return false;
        if (authenticationEnabled != that.authenticationEnabled) return false;
        if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) return false;
        if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) return false;
        if (capabilities != null ? !capabilities.equals(that.capabilities) : that.capabilities != null)
            return false;
        if (venueName != null ? !venueName.equals(that.venueName) : that.venueName != null)
            return false;
        return timestamp != null ? timestamp.equals(that.timestamp) : that.timestamp == null;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getVenueName()
    {
        return venueName;
    }

    public boolean hasTimestamp()
    {
        return timestamp != null;
    }

    @Override
    public int hashCode()
    {
        int result = ssid != null ? ssid.hashCode() : 0;
        result = 31 * result + (bssid != null ? bssid.hashCode() : 0);
        result = 31 * result + (capabilities != null ? capabilities.hashCode() : 0);
        result = 31 * result + level;
        result = 31 * result + frequency;
        result = 31 * result + (connected ? 1 : 0);
        result = 31 * result + (authenticationEnabled ? 1 : 0);
        result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
        result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // The text leaves out capabilities.
        final StringBuilder sb = new StringBuilder("NetworkScanResult{");
        sb.append("ssid='").append(ssid).append('\'');
        sb.append(", bssid='").append(bssid).append('\'');
        sb.append(", level=").append(level);
        sb.append(", frequency=").append(frequency);
        sb.append(", connected=").append(connected);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", authenticationEnabled=").append(authenticationEnabled);
        sb.append(", venueName=").append(venueName);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Copies the builder's values; later builder changes do not affect this instance.
     */
    private NetworkScanResult(NetworkScanResultBuilder builder)
    {
        ssid = builder.ssid;
        bssid = builder.bssid;
        capabilities = builder.capabilities;
        level = builder.level;
        frequency = builder.frequency;
        connected = builder.connected;
        authenticationEnabled = builder.authenticationEnabled;
        venueName = builder.venueName;
        timestamp = builder.timestamp;
    }

    /**
     * Converts scanResult timestamp value to Epoch time instead of Elapsed Time.
     *
     * @param timestamp scan result timestamp uptime value
     */
    private static long toElapsedTime(long timestamp)
    {
        /**
         * Consider timestamp as the time in microseconds since booting.
         * This timestamp can be converted to elapsed realtime.
         * Steps:
         * 1) Get difference between current system time and elapsed time
         * 2) Convert timestamp to millis.
         * 3) Add results 1 and 2
         */
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Example: a current time of 1,700,000,000,000 ms with elapsedRealtime at 3,600,000 ms
        // gives a boot time of 1,699,996,400,000. A timestamp of 3,500,000,000 µs adds 3,500,000
        // ms, giving 1,699,999,900,000, which is 100 seconds before now. Sub-millisecond parts are
        // truncated.
        return bootTime + TimeUnit.MICROSECONDS.toMillis(timestamp);
    }

    /**
     * Null capabilities count as no match; otherwise the result is true when the pattern occurs
     * anywhere in the string.
     */
    static boolean matchesPattern(String capabilities, Pattern pattern)
    {
        if (capabilities == null)
        {
            return false;
        }
        return pattern.matcher(capabilities).find();
    }

    /**
     * Fields start at Java defaults, so unset ints are 0, booleans false, and strings and the
     * timestamp null.
     */
    public static class NetworkScanResultBuilder
    {

        private String ssid;

        private String bssid;

        private String capabilities;

        private int level;

        private int frequency;

        private boolean connected;

        private Long timestamp;

        private boolean authenticationEnabled;

        private String venueName;

        public NetworkScanResultBuilder setSsid(String ssid)
        {
            this.ssid = ssid;
            return this;
        }

        public NetworkScanResultBuilder setBssid(String bssid)
        {
            this.bssid = bssid;
            return this;
        }

        public NetworkScanResultBuilder setCapabilities(String capabilities)
        {
            this.capabilities = capabilities;
            return this;
        }

        public NetworkScanResultBuilder setVenueName(String venueName)
        {
            this.venueName = venueName;
            return this;
        }

        public NetworkScanResultBuilder setLevel(int level)
        {
            this.level = level;
            return this;
        }

        public NetworkScanResultBuilder setFrequency(int frequency)
        {
            this.frequency = frequency;
            return this;
        }

        public NetworkScanResultBuilder setConnected(boolean connected)
        {
            this.connected = connected;
            return this;
        }

        public NetworkScanResultBuilder setAuthenticationEnabled(boolean authenticationEnabled)
        {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        /**
         * Takes a primitive, so once set the timestamp is never null; hasTimestamp is false only
         * when this was never called.
         */
        public NetworkScanResultBuilder setTimestamp(long timestamp)
        {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Each call creates a new instance from the current values.
         */
        public NetworkScanResult build()
        {
            return new NetworkScanResult(this);
        }
    }
}

package com.nornera.android.location.private_;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds the location settings, with fixed defaults for any value that is not given through the
 * builder or after resetToDefaults.
 */
public class LocationConfig
{
    // default values for some parameters
    public static final long DEFAULT_SLEEP_LATENCY = TimeUnit.MINUTES.toMillis(10);
    public static final long MAX_SLEEP_LATENCY = TimeUnit.HOURS.toMillis(3);
    public static final long DEFAULT_REFRESH_LATENCY = TimeUnit.HOURS.toMillis(8);
    public static final long DEFAULT_RELEVANT_TIME = TimeUnit.MINUTES.toMillis(3);
    /**
     * Every default config holds its own copy of this list, so a change made through
     * getMeaningfulTimesList on one config is not seen by the others.
     */
    public static final List<MeaningfulTime> DEFAULT_MEANINGFUL_TIMES =
            createDefaultMeaningfulTimes();

    private boolean enabled;
    private boolean proximityAlertEnabled;
    private boolean cacheEnabled;
    private int cacheSize;
    private int geofenceDefaultRadius;
    private int geofenceMaxRadius;
    private long defaultSleepLatency;
    private long maxSleepLatency;
    private long refreshLatency;
    private long relevantTime;
    private List<MeaningfulTime> meaningfulTimesList;
    private int maxRunsPerInterval;
    private int transitBackoff;
    private int exponentialThreshold;

    /**
     * Times are given as hour and minute, so the defaults are 12:00, 12:30 and 13:00.
     */
    private static List<MeaningfulTime> createDefaultMeaningfulTimes()
    {
        List<MeaningfulTime> meaningfulTimes = new ArrayList<MeaningfulTime>();
        meaningfulTimes.add(new MeaningfulTime(12, 0));
        meaningfulTimes.add(new MeaningfulTime(12, 30));
        meaningfulTimes.add(new MeaningfulTime(13, 0));
        return meaningfulTimes;
    }

    /**
     * Flag to indicate if enabled
     * Default is false
     * @return true if enabled
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Default radius of geofences
     * Default is 500 meters
     * @return Radius, in meters for geofences
     */
    public int getGeofenceDefaultRadius()
    {
        return geofenceDefaultRadius;
    }

    /**
     * Maximum size for geofence radius
     * @return the maximum size for geofence radius
     */
    public int getGeofenceMaxRadius()
    {
        return geofenceMaxRadius;
    }

    /**
     * Default sleep latency
     * @return Latency, in milliseconds
     */
    public long getDefaultSleepLatency()
    {
        return defaultSleepLatency;
    }

    /**
     * Maximum sleep latency
     * @return Latency, in milliseconds
     */
    public long getMaxSleepLatency()
    {
        return maxSleepLatency;
    }

    /**
     * Compares every field, the meaningful times list included, so two configs built from the same
     * values are equal even when they are different instances.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationConfig that = (LocationConfig) o;

        if (enabled != that.enabled) return false;
        if (proximityAlertEnabled != that.proximityAlertEnabled) return false;
        if (cacheEnabled != that.cacheEnabled) return false;
        if (cacheSize != that.cacheSize) return false;
        if (geofenceDefaultRadius != that.geofenceDefaultRadius) return false;
        if (geofenceMaxRadius != that.geofenceMaxRadius) return false;
        if (defaultSleepLatency != that.defaultSleepLatency) return false;
        if (maxSleepLatency != that.maxSleepLatency) return false;
        if (refreshLatency != that.refreshLatency) return false;
        if (relevantTime != that.relevantTime) return false;
        if (maxRunsPerInterval != that.maxRunsPerInterval) return false;
        if (exponentialThreshold != that.exponentialThreshold) return false;
        if (transitBackoff != that.transitBackoff) return false;
        return meaningfulTimesList != null ? meaningfulTimesList.equals(that.meaningfulTimesList) : that.meaningfulTimesList == null;

    }

    /**
     * Refresh latency
     * @return Latency, in milliseconds
     */
    public long getRefreshLatency()
    {
        return refreshLatency;
    }

    /**
     * Relevant time
     * @return time, in milliseconds
     */
    public long getRelevantTime()
    {
        return relevantTime;
    }

    /**
     * Flag to indicate if proximity alerts are enabled
     * Default is false
     * @return true if proximity alert is enabled
     */
    public boolean isProximityAlertEnabled()
    {
        return proximityAlertEnabled;
    }

    /**
     * Uses the same fields as equals so equal configs give equal hashes; each long is folded into
     * an int by xoring its high and low 32 bits.
     */
    @Override
    public int hashCode()
    {
        int result = (enabled ? 1 : 0);
        result = 31 * result + (proximityAlertEnabled ? 1 : 0);
        result = 31 * result + (cacheEnabled ? 1 : 0);
        result = 31 * result + cacheSize;
        result = 31 * result + geofenceDefaultRadius;
        result = 31 * result + geofenceMaxRadius;
        result = 31 * result + (int) (defaultSleepLatency ^ (defaultSleepLatency >>> 32));
        result = 31 * result + (int) (maxSleepLatency ^ (maxSleepLatency >>> 32));
        result = 31 * result + (int) (refreshLatency ^ (refreshLatency >>> 32));
        result = 31 * result + (int) (relevantTime ^ (relevantTime >>> 32));
        result = 31 * result + maxRunsPerInterval;
        result = 31 * result + exponentialThreshold;
        result = 31 * result + transitBackoff;
        result = 31 * result + (meaningfulTimesList != null ? meaningfulTimesList.hashCode() : 0);
        return result;
    }

    /**
     * A list of meaningful times
     * Default is 12:00, 12:30 and 13:00
     * @return a list of meaningful times
     */
    public List<MeaningfulTime> getMeaningfulTimesList()
    {
        return meaningfulTimesList;
    }

    /**
     * Flag to indicate if caching is enabled
     * Default is false
     * @return true if caching is enabled
     */
    public boolean isCacheEnabled()
    {
        return cacheEnabled;
    }

    /**
     * Maximum number of items in the cache
     * @return the maximum number of items for cache
     */
    public int getCacheSize()
    {
        return cacheSize;
    }

    public int getMaxRunsPerInterval()
    {
        return maxRunsPerInterval;
    }

    public int getExponentialThreshold()
    {
        return exponentialThreshold;
    }

    public int getTransitBackoff()
    {
        return transitBackoff;
    }

    /**
     * reset this object attributes to the default values
     */
    public void resetToDefaults()
    {
        this.enabled = false;
        this.geofenceDefaultRadius = 500; // 500 meters
        this.geofenceMaxRadius = 4000; // 4km
        this.defaultSleepLatency = DEFAULT_SLEEP_LATENCY; // 10 minutes
        this.maxSleepLatency = MAX_SLEEP_LATENCY; // 3 hours
        this.refreshLatency = DEFAULT_REFRESH_LATENCY; // 8 hours
        this.relevantTime = DEFAULT_RELEVANT_TIME; // 3 minutes
        this.proximityAlertEnabled = false;
        // Copies the default list instead of sharing it.
        this.meaningfulTimesList = new ArrayList<MeaningfulTime>(DEFAULT_MEANINGFUL_TIMES);
        this.cacheEnabled = false;
        this.cacheSize = 10;
        this.maxRunsPerInterval = 10;
        this.exponentialThreshold = 6;
        this.transitBackoff = 0;
    }

    /**
     * The label reads VisitManagerConfig, not the class name; anything that parses this text
     * depends on that label.
     */
    @Override
    public String toString()
    {
        return "VisitManagerConfig{" +
                "enabled=" + enabled +
                ", proximityAlertEnabled=" + proximityAlertEnabled +
                ", cacheEnabled=" + cacheEnabled +
                ", cacheSize=" + cacheSize +
                ", geofenceDefaultRadius=" + geofenceDefaultRadius +
                ", geofenceMaxRadius=" + geofenceMaxRadius +
                ", defaultSleepLatency=" + defaultSleepLatency +
                ", maxSleepLatency=" + maxSleepLatency +
                ", refreshLatency=" + refreshLatency +
                ", relevantTime=" + relevantTime +
                ", maxRunsPerInterval=" + maxRunsPerInterval +
                ", exponentialThreshold=" + exponentialThreshold +
                ", transitBackoff=" + transitBackoff +
                ", meaningfulTimesList=" + meaningfulTimesList +
                '}';
    }

    /**
     * Creates an instance using default values
     */
    public LocationConfig()
    {
        resetToDefaults();
    }

    /**
     * A builder field left null falls back to the same default that resetToDefaults uses, so an
     * empty builder gives a config equal to new LocationConfig().
     */
    private LocationConfig(LocationConfigBuilder builder)
    {
        this.enabled = builder.enabled != null ? builder.enabled : false;
        this.geofenceDefaultRadius = builder.geofenceDefaultRadius != null ? builder.geofenceDefaultRadius : 500;
        this.geofenceMaxRadius = builder.geofenceMaxRadius != null ? builder.geofenceMaxRadius : 4000;
        this.defaultSleepLatency = builder.defaultSleepLatency != null ? builder.defaultSleepLatency : DEFAULT_SLEEP_LATENCY;
        this.maxSleepLatency = builder.maxSleepLatency != null ? builder.maxSleepLatency : MAX_SLEEP_LATENCY;
        this.refreshLatency = builder.refreshLatency != null ? builder.refreshLatency : DEFAULT_REFRESH_LATENCY;
        this.relevantTime = builder.relevantTime != null ? builder.relevantTime : DEFAULT_RELEVANT_TIME;
        this.proximityAlertEnabled = builder.proximityAlertEnabled != null ? builder.proximityAlertEnabled : false;
        // A list given to the builder is stored as it is, so later changes to it show up in the
        // config.
        this.meaningfulTimesList = builder.meaningfulTimesList != null ? builder.meaningfulTimesList : new ArrayList<MeaningfulTime>(DEFAULT_MEANINGFUL_TIMES);
        this.cacheEnabled = builder.cacheEnabled != null ? builder.cacheEnabled : false;
        this.cacheSize = builder.cacheSize != null ? builder.cacheSize : 10;
        this.maxRunsPerInterval = builder.maxRunsPerInterval != null ? builder.maxRunsPerInterval : 10;
        this.exponentialThreshold = builder.exponentialThreshold != null ? builder.exponentialThreshold : 6;
        this.transitBackoff = builder.transitBackoff != null ? builder.transitBackoff : 0;
    }

    /**
     * Builder for LocationConfig instances
     */
    public static class LocationConfigBuilder
    {
        private Boolean enabled;
        private Boolean proximityAlertEnabled;
        private Boolean cacheEnabled;
        private Integer cacheSize;
        private Integer geofenceDefaultRadius;
        private Integer geofenceMaxRadius;
        private Long defaultSleepLatency;
        private Long maxSleepLatency;
        private Long refreshLatency;
        private Long relevantTime;
        private List<MeaningfulTime> meaningfulTimesList;
        private Integer maxRunsPerInterval;
        private Integer exponentialThreshold;
        private Integer transitBackoff;

        /**
         * Sets if enabled
         */
        public LocationConfigBuilder setEnabled(Boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        /**
         * Sets if proximity alert is enabled
         */
        public LocationConfigBuilder setProximityAlertEnabled(Boolean proximityAlertEnabled)
        {
            this.proximityAlertEnabled = proximityAlertEnabled;
            return this;
        }

        /**
         * Sets if cache is enabled
         */
        public LocationConfigBuilder setCacheEnabled(Boolean cacheEnabled)
        {
            this.cacheEnabled = cacheEnabled;
            return this;
        }

        /**
         * Sets the cache size
         */
        public LocationConfigBuilder setCacheSize(Integer cacheSize)
        {
            this.cacheSize = cacheSize;
            return this;
        }

        /**
         * Sets the default geofence radius, in meters
         */
        public LocationConfigBuilder setGeofenceDefaultRadius(Integer geofenceDefaultRadius)
        {
            this.geofenceDefaultRadius = geofenceDefaultRadius;
            return this;
        }

        /**
         * Sets the max geofence radius, in meters
         */
        public LocationConfigBuilder setGeofenceMaxRadius(Integer geofenceMaxRadius)
        {
            this.geofenceMaxRadius = geofenceMaxRadius;
            return this;
        }

        /**
         * Sets the default sleep latency in milliseconds
         */
        public LocationConfigBuilder setDefaultSleepLatency(Long defaultSleepLatency)
        {
            this.defaultSleepLatency = defaultSleepLatency;
            return this;
        }

        /**
         * Sets the max sleep latency in milliseconds
         */
        public LocationConfigBuilder setMaxSleepLatency(Long maxSleepLatency)
        {
            this.maxSleepLatency = maxSleepLatency;
            return this;
        }

        /**
         * Sets the refresh latency in milliseconds
         */
        public LocationConfigBuilder setRefreshLatency(Long refreshLatency)
        {
            this.refreshLatency = refreshLatency;
            return this;
        }

        /**
         * Sets the relevant time in milliseconds
         */
        public LocationConfigBuilder setRelevantTime(Long relevantTime)
        {
            this.relevantTime = relevantTime;
            return this;
        }

        /**
         * Sets the meaningful times
         */
        public LocationConfigBuilder setMeaningfulTimesList(List<MeaningfulTime> meaningfulTimesList)
        {
            this.meaningfulTimesList = meaningfulTimesList;
            return this;
        }

        /**
         * Sets the maximum number of runs per interval
         */
        public LocationConfigBuilder setMaxRunsPerInterval(Integer maxRunsPerInterval)
        {
            this.maxRunsPerInterval = maxRunsPerInterval;
            return this;
        }

        /**
         * Sets the exponential threshold
         */
        public LocationConfigBuilder setExponentialThreshold(Integer exponentialThreshold)
        {
            this.exponentialThreshold = exponentialThreshold;
            return this;
        }

        /**
         * Sets the transit backoff
         */
        public LocationConfigBuilder setTransitBackoff(Integer transitBackoff)
        {
            this.transitBackoff = transitBackoff;
            return this;
        }

        /**
         * Builds an instance of LocationConfig
         */
        public LocationConfig build()
        {
            return new LocationConfig(this);
        }
    }
}

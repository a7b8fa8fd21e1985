/*
 * Raw location settings read from JSON under the keys shown, all nullable so that an unset value
 * stays null. toVisitManagerConfig converts the meaningful times one element at a time and turns
 * the backoff string into an integer code. It then passes every value to the LocationConfig
 * builder. reset sets all fields back to null.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

import java.util.ArrayList;
import java.util.List;

public class VisitManagerConfigRecord extends JsonModel
{

    @JsonField(key = "vm_enabled")
    private Boolean vmEnabled;

    @JsonField(key = "radius")
    private Integer radius;

    @JsonField(key = "max_radius")
    private Integer maxRadius;

    @JsonField(key = "latency")
    private Long latency;

    @JsonField(key = "max_latency")
    private Long maxLatency;

    @JsonField(key = "refresh_latency")
    private Long refreshLatency;

    @JsonField(key = "relevant_time")
    private Long relevantTime;

    @JsonField(key = "pa_enabled")
    private Boolean paEnabled;

    @JsonField(key = "cache_enabled")
    private Boolean cacheEnabled;

    @JsonField(key = "cache_size")
    private Integer cacheSize;

    @JsonField(key = "max_runs")
    private Integer maxRuns;

    @JsonField(key = "exp_threshold")
    private Integer expThreshold;

    @JsonField(key = "transit_backoff")
    private String transitBackoff;

    @JsonField(key = "meaningful_times")
    private List<TimeOfDayRecord> meaningfulTimes;

    // "constant" maps to 0; "linear" and any other value map to 1
    private Integer mapBackoffType()
    {
        // Matching is case-sensitive, so "Constant" falls through to the default and maps to 1.
        // When no string is stored, the method returns null instead of a code.
        if (transitBackoff != null)
        {
            switch (transitBackoff)
            {
                case "constant":
                    return 0;
                case "linear":
                default:
                    return 1;
            }
        }

        return null;
    }

    public LocationConfig toVisitManagerConfig()
    {
        List<MeaningfulTime> times = null;

        // A null list stays null, while an empty list gives an empty converted list.
        if (meaningfulTimes != null)
        {
            times = new ArrayList<>();
            for (TimeOfDayRecord r : meaningfulTimes)
            {
                // Records are converted in list order, so the result keeps the order of the JSON
                // array.
                times.add(r.toTimeOfDay());
            }
        }

        Integer transitBackoffType = mapBackoffType();

        return new LocationConfig.LocationConfigBuilder().setEnabled(vmEnabled)
                .setGeofenceDefaultRadius(radius)
                .setGeofenceMaxRadius(maxRadius)
                .setDefaultSleepLatency(latency)
                .setMaxSleepLatency(maxLatency)
                .setRefreshLatency(refreshLatency)
                .setRelevantTime(relevantTime)
                .setProximityAlertEnabled(paEnabled)
                .setMeaningfulTimesList(times)
                .setCacheEnabled(cacheEnabled)
                .setCacheSize(cacheSize)
                .setMaxRunsPerInterval(maxRuns)
                .setExponentialThreshold(expThreshold)
                .setTransitBackoff(transitBackoffType)
                .build();
    }

    public void reset()
    {
        vmEnabled = null;
        radius = null;
        maxRadius = null;
        latency = null;
        maxLatency = null;
        refreshLatency = null;
        relevantTime = null;
        paEnabled = null;
        meaningfulTimes = null;
        cacheEnabled = null;
        cacheSize = null;
        maxRuns = null;
        expThreshold = null;
        transitBackoff = null;
    }

}

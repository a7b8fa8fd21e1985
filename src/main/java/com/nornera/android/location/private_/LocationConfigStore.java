/*
 * Holds the five configuration sections as JSON-mapped fields under the server keys shown, and
 * persists them as a cache entry. resetState restores defaults: it clears or creates each section
 * and sets the sync interval to one day. buildConfig converts the raw sections into a
 * LocationSdkConfig.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.JsonModel;
import com.nornera.android.core.data.PersistentCacheEntry;
import com.nornera.android.core.data.TransmissionConfig;
import com.nornera.android.core.log.LogTags;

public class LocationConfigStore extends PersistentCacheEntry
{

    public static final String CONFIG_TAG = LogTags.buildTagForClass(LocationSdkConfig.class);

    @JsonModel.JsonField(key = "scan_config")
    ScanConfigRecord scanConfig;

    @JsonModel.JsonField(key = "serv_config")
    ServiceConfigRecord serviceConfig;

    @JsonModel.JsonField(key = "ua_config")
    TransmissionConfig uaConfig;

    @JsonModel.JsonField(key = "vm_config")
    VisitManagerConfigRecord vmConfig;

    @JsonModel.JsonField(key = "analytics_config")
    DataControllerConfig analyticsConfig;

    public LocationConfigStore(Context context)
    {
        super(context, 0);
    }

    @Override
    public void resetState()
    {
        // syncTime is inherited; this sets it to one day's worth of milliseconds.
        syncTime = PersistentCacheEntry.ONE_DAY_MILLIS;

        // Sections that already exist are reset in place rather than replaced, so references held
        // elsewhere see the cleared values.
        if (scanConfig != null)
        {
            scanConfig.reset();
        } else
        {
            scanConfig = new ScanConfigRecord();
        }

        if (serviceConfig != null)
        {
            serviceConfig.reset();
        } else
        {
            serviceConfig = new ServiceConfigRecord();
        }

        if (uaConfig != null)
        {
            uaConfig.resetDefaults();
        } else
        {
            uaConfig = new TransmissionConfig();
        }

        if (vmConfig != null)
        {
            vmConfig.reset();
        } else
        {
            vmConfig = new VisitManagerConfigRecord();
        }

        if (analyticsConfig != null)
        {
            analyticsConfig.resetDefaults();
        } else
        {
            analyticsConfig = new DataControllerConfig();
        }

    }

    /**
     * scanConfig, serviceConfig and vmConfig must be non-null because they are dereferenced here,
     * and resetState guarantees that. uaConfig and analyticsConfig are handed over as the same
     * objects, so the snapshot shares them with this store.
     */
    public LocationSdkConfig buildConfig()
    {
        return new LocationSdkConfig.LocationSdkConfigBuilder()
                .setScanConfig(scanConfig.toScanConfig())
                .setServiceConfig(serviceConfig.toServiceConfig())
                .setUaConfig(uaConfig)
                .setVmConfig(vmConfig.toVisitManagerConfig())
                .setAnalyticsConfig(analyticsConfig)
                .build();
    }

    /**
     * Synchronized on this instance, so two saves of the same store never run at the same time.
     */
    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public String getUniqueName()
    {
        return "LocationSdkConfig";
    }

    /**
     * Changes in the stored data version are ignored in both directions.
     */
    @Override
    protected void onDowngrade(int previousVersion, String storedData)
    {
    }

    @Override
    protected void onUpgrade(int previousVersion, String storedData)
    {
    }
}

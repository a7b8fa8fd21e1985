/*
 * Persists the engagement data-controller settings, two of which are read from server JSON through
 * JsonField keys, and hands out the analytics, events and critical-error configs. Each getter
 * fills a missing service, controller id or database name, or a zero database version, with fixed
 * defaults. Callers therefore always get a non-null config with those fields set, even before any
 * server data arrives.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.ErrorEndpoints;
import com.nornera.android.core.data.JsonModel;
import com.nornera.android.core.data.PersistentCacheEntry;
import com.nornera.android.core.data.RequestOptions;

public class EngageSdkConfig extends PersistentCacheEntry {

  private static final RequestOptions analyticsDefaults = Endpoints.getAnalyticsUrl();

  private static final RequestOptions eventsDefaults = Endpoints.getTrackingEventUrl();

  private static final RequestOptions criticalErrorDefaults = ErrorEndpoints.errorEndpoint();

  @JsonModel.JsonField(key = "engage_analytics_config")
  private DataControllerConfig analyticsConfig;

  @JsonModel.JsonField(key = "engage_events_config")
  private DataControllerConfig eventsConfig;

  private DataControllerConfig criticalErrorConfig;


  public EngageSdkConfig(Context context) {
    super(context, 0);
  }

  @Override
  public String getUniqueName() {
    return "EngageSdkConfig";
  }

  @Override
  protected void onUpgrade(int currentVersion,
                           String storedName) {
  }

  @Override
  protected void onDowngrade(int currentVersion,
                             String storedName) {
  }

  @Override
  public void resetState() {
    // Existing config objects are reset in place; a new one is created only when a field is null.
    if(analyticsConfig != null) {
      analyticsConfig.resetDefaults();
    } else {
      analyticsConfig = new DataControllerConfig();
    }

    if(eventsConfig != null) {
      eventsConfig.resetDefaults();
    } else {
      eventsConfig = new DataControllerConfig();
    }

    if(criticalErrorConfig != null) {
      criticalErrorConfig.resetDefaults();
    } else {
      criticalErrorConfig = new DataControllerConfig();
    }
  }

  DataControllerConfig getAnalyticsConfig() {
    // When the field is set, defaults are written into the stored object itself; when it is null,
    // a new object is filled and returned on each call without being stored.
    DataControllerConfig config = this.analyticsConfig;
    if (config == null) {
      config = new DataControllerConfig();
    }
    if (config.getService() == null) {
      config.setService(analyticsDefaults);
    }
    if (config.getDataControllerId() == null) {
      config.setDataControllerId("NorneRaEngageAnalyticsLogs");
    }
    if (config.getDatabaseName() == null) {
      config.setDatabaseName("NorneRaEngageAnalyticsLogs");
    }
    // Zero counts as unset: a version of 0 becomes 1, and any other value is kept.
    if (config.getDatabaseVersion() == 0) {
      config.setDatabaseVersion(1);
    }
    return config;
  }

  DataControllerConfig getEventsConfig() {
    DataControllerConfig config = eventsConfig;
    if (config == null) {
      config = new DataControllerConfig();
    }
    if (config.getService() == null) {
      config.setService(eventsDefaults);
    }
    if (config.getDataControllerId() == null) {
      config.setDataControllerId("NorneRaEngageEventsLogs");
    }
    if (config.getDatabaseName() == null) {
      config.setDatabaseName("NorneRaEngageEventsLogs");
    }
    if (config.getDatabaseVersion() == 0) {
      config.setDatabaseVersion(1);
    }
    return config;
  }

  public DataControllerConfig getCriticalErrorConfig() {
    DataControllerConfig config = this.criticalErrorConfig;
    if (config == null) {
      config = new DataControllerConfig();
    }
    if (config.getService() == null) {
      config.setService(criticalErrorDefaults);
    }
    if (config.getDataControllerId() == null) {
      config.setDataControllerId("NorneRaEngageCriticalErrorLogs");
    }
    if (config.getDatabaseName() == null) {
      config.setDatabaseName("NorneRaEngageCriticalError");
    }
    if (config.getDatabaseVersion() == 0) {
      config.setDatabaseVersion(1);
    }
    return config;
  }

  @Override
  public synchronized boolean save(Context context) {
    return super.save(context);
	}
}

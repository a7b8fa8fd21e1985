package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.NetworkClient;

/**
 * An extension of a NetworkClient that also supplies DataControllerConfigs
 */
public interface EngageConfigProvider extends NetworkClient {

  /**
   * Returns the {@link DataControllerConfig} for analytics
   */
  DataControllerConfig getAnalyticsConfig();

  /**
   * Returns the {@link DataControllerConfig} for events
   */
  DataControllerConfig getEventsConfig();
}

/*
 * Configuration getters on top of NetworkClient, plus one shared RequestOptions constant.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.NetworkClient;
import com.nornera.android.core.data.RequestOptions;
import com.nornera.android.core.data.TransmissionConfig;

public interface ConfigProvider extends NetworkClient {

  /**
   * Interface fields are implicitly public static final, so this value is computed once when the
   * interface initializes and is shared by all implementers.
   */
  RequestOptions defaultInstance = LocationEndpoints.configEndpoint();

  LocationConfig getVmConfig();

  ScanConfig getScanConfig();

  DataControllerConfig getAnalyticsConfig();

  ServiceConfig getServiceConfig();

  TransmissionConfig getUaConfig();
}

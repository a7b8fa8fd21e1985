/*
 * Contract for a component that is driven by location-related signals. Besides start and stop, it
 * receives location fixes, request metrics, location errors, visit events and visit results,
 * battery and network-connection changes, provider details and updates, and mobile network scan
 * results.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.core.data.RequestMetrics;
import com.nornera.android.location.LocationError;

import java.util.Collection;

public interface GeofenceHandler
{

  void start();

  void handleLocation(Location location, boolean singleLocation);

  void handleRequestMetrics(RequestMetrics requestMetrics);

  void handleLocationEvent(LocationError error);

  void handleVisitEvent(VisitEvent visitEvent);

  void handleBatteryEvent(BatteryEvent batteryEvent);

  void handleVisitResult(VisitResult visitResult);

  void handleNetworkConnection(NetworkConnectionEvent networkConnectionEvent);

  void handleProvider(String providerDetails);

  void handleProviderUpdate(String providerDetails, long startTime);

  void handleMobileNetworks(Collection<MobileNetworkInfo> scanResults);

  void stop();
}

/*
 * Contract for the holder of the location module's parts. It exposes the core component provider
 * those parts were built from, plus config, cache, Wi-Fi, provider, geofencing, updater and
 * controller parts that other code looks up.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.ComponentProvider;
import com.nornera.android.core.data.Component;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.geofencing.GeofencingManager;

public interface LocationComponents extends Component {

    ComponentProvider getCoreState();

    GeofenceHandler getLocationCache();

    ConfigProvider getLocationDataProvider();

    ConnectionInfoProvider getWifiController();

    LocationProvider getLocationProvider();

    GeofencingManager getGeofencingManager();

    LocationUpdater getLocationUpdater();

    LocationController getLocationController();

}

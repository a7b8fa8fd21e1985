/*
 * Builds every location part once, in the constructor, from an Android context and a core
 * component provider, then hands the same instances out through plain getters. The core provider's
 * services are read first and passed into each part, so all parts share one logger, time provider,
 * request signer and scheduler. The config part is created before the cache part because the cache
 * builder receives it.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.ComponentProvider;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.TaskScheduler;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.profile.UserSegmentStore;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.LocationProviderImpl;
import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.location.geofencing.GeofencingManagerImpl;

public final class LocationComponentsImpl implements LocationComponents {

    /**
     * Assigned only in the constructor and never reassigned, so each getter returns the same
     * instance for this object's lifetime.
     */
    private ComponentProvider coreState;
    private GeofenceHandler locationCache;
    private ConfigProvider locationDataProvider;
    private ConnectionInfoProvider wifiController;
    private LocationProvider locationProvider;
    private GeofencingManager geofencingManager;
    private LocationUpdater locationUpdater;
    private LocationController locationController;

    public LocationComponentsImpl(Context context, InLocoOptions options, ComponentProvider coreState) {
        this.coreState = coreState;

        // Each core service is fetched once here, and the same reference is passed to every part
        // below that needs it.
        ErrorReportSink logger = coreState.getEventStore();
        TimeProvider cacheStore = coreState.getCacheStore();
        RequestSigner settings = coreState.getSettings();
        UserSegmentStore securityStore = coreState.getSecurityStore();
        PermissionRequester permissionHelper = coreState.getNetworkStore();
        TaskScheduler sessionStore = coreState.getSessionStore();

        // Created first because the next step's builder takes it as its config provider.
        locationDataProvider = new LocationConfigHandler(context, logger, cacheStore, settings);
        // The object returned by getLocationCache is built here from the context, the config
        // provider just created, the logger, the time provider, the request signer and the user
        // segment store.
        locationCache = new LocationAnalyticsReporter.Builder()
                .withContext(context)
                .withConfigProvider(locationDataProvider)
                .withLogger(logger)
                .withTimeProvider(cacheStore)
                .withRequestSigner(settings)
                .withUserSegmentStore(securityStore)
                .build();

        wifiController = new WifiDataProvider(context);
        locationProvider = new LocationProviderImpl(context, settings, logger);
        geofencingManager = new GeofencingManagerImpl(context, logger);
        // Constructing the updater starts its background worker thread, so building this class
        // starts that thread as a side effect.
        locationUpdater = new LocationRequestManager(context, logger, permissionHelper);
        locationController = new LocationControllerImpl(context, sessionStore);
    }

    /**
     * Returns the provider given to the constructor, so callers reach the same core services that
     * the parts were wired with.
     */
    @Override
    public ComponentProvider getCoreState() {
        return coreState;
    }

    @Override
    public GeofenceHandler getLocationCache() {
        return locationCache;
    }

    @Override
    public ConfigProvider getLocationDataProvider() {
        return locationDataProvider;
    }

    @Override
    public ConnectionInfoProvider getWifiController() {
        return wifiController;
    }

    @Override
    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    @Override
    public GeofencingManager getGeofencingManager() {
        return geofencingManager;
    }

    @Override
    public LocationUpdater getLocationUpdater() {
        return locationUpdater;
    }

    @Override
    public LocationController getLocationController() {
        return locationController;
    }

}

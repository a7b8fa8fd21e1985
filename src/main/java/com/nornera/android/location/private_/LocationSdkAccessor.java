/*
 * Every getter follows one pattern: resolve the registered LocationComponents under a fixed key,
 * call through them, and fall back if the chain throws NullPointerException. Core-level services
 * go one step further, through the registered components' core provider. registerComponents must
 * therefore run before any getter can return a real instance.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.ComponentProvider;
import com.nornera.android.core.data.DependencyProvider;
import com.nornera.android.core.data.TaskScheduler;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.util.DensityProvider;
import com.nornera.android.core.util.ProxyFactory;
import com.nornera.android.location.LocationProvider;
import com.nornera.android.location.geofencing.GeofencingManager;

/**
 * Provides static access to the location-specific components registered during initialization.
 * When a component can't be resolved, a placeholder created by {@link ProxyFactory} is returned instead.
 */
public class LocationSdkAccessor {

    private static final String TAG = LogTags.buildTagForClass(LocationSdkAccessor.class);

    /**
     * Registers a set of components so they can be looked up statically.
     *
     * @param components the components to be registered.
     */
    public static void registerComponents(LocationComponents components) {
        // getComponents resolves with the same literal key, and the two must match for lookups to
        // see this registration.
        DependencyProvider.register("LA8RBAKDSD:PAGFMDLQE34", components);
    }

    /**
     * The catch covers a null registration and a null core provider alike. If the final getter
     * itself returns null, no exception is thrown and null is returned as is.
     */
    public static PermissionRequester getPermissionHelper() {
        try {
            return getCoreState().getNetworkStore();
        } catch (NullPointerException e) {
            return requireComponent(PermissionRequester.class);
        }
    }

    /**
     * Returns the core provider's cache store. LocationDeviceInfoFactory hands it to its parent
     * builder.
     */
    public static TimeProvider getCoreStorage() {
        try {
            return getCoreState().getCacheStore();
        } catch (NullPointerException e) {
            return requireComponent(TimeProvider.class);
        }
    }

    public static TaskScheduler getCoreConfig() {
        try {
            return getCoreState().getSessionStore();
        } catch (NullPointerException e) {
            return requireComponent(TaskScheduler.class);
        }
    }

    public static DensityProvider getDeviceSettings() {
        try {
            return getCoreState().getDeviceInfo();
        } catch (NullPointerException e) {
            return requireComponent(DensityProvider.class);
        }
    }

    /**
     * Location-level getters read directly from the registered components without going through
     * the core provider.
     */
    public static GeofenceHandler getLocationCache() {
        try {
            return getComponents().getLocationCache();
        } catch (NullPointerException e) {
            return requireComponent(GeofenceHandler.class);
        }
    }

    public static ConfigProvider getLocationDataProvider() {
        try {
            return getComponents().getLocationDataProvider();
        } catch (NullPointerException e) {
            return requireComponent(ConfigProvider.class);
        }
    }

    public static ConnectionInfoProvider getWifiController() {
        try {
            return getComponents().getWifiController();
        } catch (NullPointerException e) {
            return requireComponent(ConnectionInfoProvider.class);
        }
    }

    public static LocationProvider getLocationProvider() {
        try {
            return getComponents().getLocationProvider();
        } catch (NullPointerException e) {
            return requireComponent(LocationProvider.class);
        }
    }

    public static GeofencingManager getGeofencingManager() {
        try {
            return getComponents().getGeofencingManager();
        } catch (NullPointerException e) {
            return requireComponent(GeofencingManager.class);
        }
    }

    public static LocationUpdater getLocationUpdater() {
        try {
            return getComponents().getLocationUpdater();
        } catch (NullPointerException e) {
            return requireComponent(LocationUpdater.class);
        }
    }

    public static LocationController getLocationController() {
        try {
            return getComponents().getLocationController();
        } catch (NullPointerException e) {
            return requireComponent(LocationController.class);
        }
    }

    /**
     * Only the cast checks the type, so an object of another type registered under this key throws
     * ClassCastException, which the getters do not catch.
     */
    private static LocationComponents getComponents() {
        return (LocationComponents) DependencyProvider.resolve("LA8RBAKDSD:PAGFMDLQE34");
    }

    /**
     * When resolve yields null, dereferencing it here throws the NullPointerException that every
     * caller catches.
     */
    private static ComponentProvider getCoreState() throws NullPointerException {
        return getComponents().getCoreState();
    }

    public static ErrorReportSink getLogger() {
        try {
            return getCoreState().getEventStore();
        } catch (NullPointerException e) {
            return requireComponent(ErrorReportSink.class);
        }
    }

    /**
     * Asks ProxyFactory for a placeholder implementing the requested interface, passing this
     * class's log tag and a message saying the SDK must be initiated first.
     */
    private static <T> T requireComponent(Class<T> componentClass) {
        return ProxyFactory.create(componentClass, TAG, "The SDK must be initiated before calling this method.");
    }

}

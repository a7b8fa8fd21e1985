/*
 * Supplies device locations to callers who send LocationRequest events, choosing between a recent
 * cached fix and a fresh single update from the GPS and network providers. start obtains the
 * LocationManager, subscribes to passive updates and registers the request listener.
 * requestLocation then either answers at once from the last known location or queues a wrapped
 * callback in pendingListeners. onLocationChanged and a scheduled timeout both drain that queue,
 * publishing a ScanEvent or a timeout error. The fix handling and the timeout run as tasks handed
 * to eventBus for this component.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.UserPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ActiveLocationProvider extends LocationComponent implements LocationListener
{

    public static final String TAG = LogTags.buildTagForClass(ActiveLocationProvider.class);

    /**
     * Created in start, not in the constructor; stop, suspend and the provider checks dereference
     * it, so start has to run before them.
     */
    protected LocationManager locationManager;

    /**
     * A fix counts as fresh for 2 seconds (2,000 ms) after the last onLocationChanged; see
     * isLocationStale.
     */
    static final long STALE_THRESHOLD_MILLIS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Two last-known fixes more than 2 minutes (120,000 ms) apart are chosen by age alone; closer
     * ones are chosen by accuracy.
     */
    private static final long SIGNIFICANT_TIME_DIFF_MILLIS = TimeUnit.MINUTES.toMillis(2);

    /**
     * Minimum time between passive-provider updates requested in start, 5 minutes (300,000 ms);
     * the distance threshold passed alongside it is 200 meters.
     */
    private static final long UPDATE_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(5);

    /**
     * Wrapped callbacks waiting for the next GPS or network fix or for the timeout; each drain
     * publishes to a copy and then clears the set.
     */
    private Set<CountingLocationListener> pendingListeners;

    /**
     * True once single updates have been requested and before a location or the timeout arrives;
     * while true, later requests only join the queue instead of issuing more single updates.
     */
    private boolean singleUpdatePending;

    /**
     * elapsedRealtime in milliseconds of the last onLocationChanged; 0 means none yet, which
     * isLocationStale treats as stale.
     */
    private long lastUpdateTime;

    /**
     * Adjusts each incoming fix's time before the fix is published.
     */
    private TimeProvider clock;

    /**
     * Receives published locations and errors in addition to the direct callbacks.
     */
    private GeofenceHandler resultNotifier;

    /**
     * Turns each LocationRequest event into a requestLocation call; registered in start and
     * unregistered in stop.
     */
    private UserPreferences<LocationRequest> eventListener;

    /**
     * Source of the optional ScanConfig; a null config makes GPS unusable, leaves network usable
     * when permitted, and selects the default single-update timeout.
     */
    private ConfigProvider settings;

    ActiveLocationProvider(Context context, LocationContext locationContext)
    {
        super(locationContext);
        AppContext.init(context);

        pendingListeners = new HashSet<>();
        clock = LocationSdkAccessor.getCoreStorage();
        resultNotifier = LocationSdkAccessor.getLocationCache();
        settings = LocationSdkAccessor.getLocationDataProvider();

        eventListener = new UserPreferences<LocationRequest>(this)
        {
            @Override
            public void onEvent(LocationRequest locationRequest)
            {
                requestLocation(locationRequest.getCallback(), locationRequest.getRequestType());
            }
        };
    }

    /**
     * Reads each cached fix only when its permission is held; a NullPointerException from the
     * manager is logged and treated as no fix. Example: a GPS fix at 1,000,000 ms and a network
     * fix at 1,200,000 ms differ by 200,000 ms, over the 120,000 ms limit, so the newer network
     * fix is returned. Returns null when neither is available.
     */
    private Location getBestLastKnownLocation()
    {
        Location gpsLocation = null;
        Location networkLocation = null;

        if (hasFineLocationPermission())
        {
            try
            {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            catch (NullPointerException e)
            {
                Log.w(TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
            }
        }

        if (hasLocationPermission())
        {
            try
            {
                networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            catch (NullPointerException e)
            {
                Log.w(TAG, "Location Manager getLastKnownLocation has thrown a null pointer exception");
            }
        }

        if (gpsLocation != null && networkLocation != null)
        {
            // Positive when the GPS fix is the newer one.
            long timeDiff = gpsLocation.getTime() - networkLocation.getTime();
            if (Math.abs(timeDiff) > SIGNIFICANT_TIME_DIFF_MILLIS)
            {
                return timeDiff > 0 ? gpsLocation : networkLocation;
            }
            else
            {
                // Within 2 minutes the smaller accuracy radius wins, for example GPS at 8 m over
                // network at 40 m; on a tie the network fix is returned.
                return gpsLocation.getAccuracy() < networkLocation.getAccuracy()
                    ? gpsLocation
                    : networkLocation;
            }
        }
        else
        {
            // Return the location based on what is available
            // may be null.
            return gpsLocation != null ? gpsLocation : networkLocation;
        }
    }

    /**
     * Requires a non-null ScanConfig that enables GPS, fine permission and the platform GPS
     * provider switched on; the LocationManager is only queried if the earlier checks pass.
     */
    protected boolean isGpsUsable()
    {
        final ScanConfig settings = this.settings.getScanConfig();
        return settings != null && hasFineLocationPermission() && settings.isGpsProviderEnabled() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Requires coarse or fine permission; when a config is present, both its network flag and the
     * platform network provider must also be enabled.
     */
    protected boolean isNetworkUsable()
    {
        final ScanConfig settings = this.settings.getScanConfig();
        // With no scan config the network provider counts as usable when permitted, while GPS does
        // not; the asymmetry is deliberate in the boolean shape.
        return hasLocationPermission() && (settings == null || settings.isNetworkProviderEnabled() && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    protected boolean hasFineLocationPermission()
    {
        return ValidationUtils.hasPermission(AppContext.get(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Fine permission covers coarse, so either grant passes.
     */
    protected boolean hasLocationPermission()
    {
        return hasFineLocationPermission() || ValidationUtils.hasPermission(AppContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    Location getLastKnownLocation()
    {
        return getBestLastKnownLocation();
    }

    /**
     * Example: a last update at 10,000 ms of elapsedRealtime and a current value of 12,500 ms give
     * 2,500 ms, over the 2,000 ms limit, so the fix is stale. A value of 0 or less is always
     * stale.
     */
    boolean isLocationStale()
    {
        return lastUpdateTime <= 0 || SystemClock.elapsedRealtime() - lastUpdateTime > STALE_THRESHOLD_MILLIS;
    }

    /**
     * Delay in milliseconds before scheduleTimeout gives up on a pending request; taken from
     * ScanConfig, or its default when there is none.
     */
    protected long getSingleUpdateTimeout()
    {
        final ScanConfig settings = this.settings.getScanConfig();
        return settings != null ? settings.getGpsScanTimeout() : ScanConfig.DEFAULT_GPS_SCAN_TIMEOUT;
    }

    @Override
    public void onLocationChanged(final Location newLocation)
    {
        // Handles the fix inside a task run by eventBus for this component, which is also where
        // the timeout task runs.
        eventBus.execute(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Captured before the flag is reset, so the event records whether this fix
                // answered a single-update request.
                boolean wasSingleUpdate = singleUpdatePending;
                // Recorded even for a null location, so the cache then counts as fresh for the
                // next 2 seconds.
                lastUpdateTime = SystemClock.elapsedRealtime();
                singleUpdatePending = false;

                if (newLocation != null)
                {
                    // Replaces the fix's own time with the clock's adjusted value before anyone
                    // sees it.
                    newLocation.setTime(clock.getAdjustedTime(newLocation.getTime()));

                    ScanEvent event = new ScanEvent(newLocation, wasSingleUpdate);
                    // Posted to all subscribers; publishTo below reaches only the queued
                    // callbacks.
                    eventBus.post(event);

                    resultNotifier.handleLocation(newLocation, wasSingleUpdate);

                    String provider = newLocation.getProvider();
                    // Only GPS or network fixes release the queued callbacks; a passive fix from
                    // any other provider is still posted and cached, but the callbacks keep
                    // waiting for their own fix or the timeout.
                    if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider))
                    {
                        // Publishing to a copy keeps the clear on the next line from affecting
                        // delivery.
                        eventBus.publishTo(event, new HashSet<>(pendingListeners));
                        pendingListeners.clear();
                    }
                }
            }
        });
    }

    @Override
    public void start()
    {
        super.start();
        eventBus.register(LocationRequest.class, eventListener);

        locationManager = createLocationManager(AppContext.get());
        // Passive updates are requested only with fine permission and an enabled passive provider;
        // they arrive on the looper of this component's eventBus thread.
        if (hasFineLocationPermission())
        {
            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    UPDATE_INTERVAL_MILLIS, 200, this, eventBus.threadFor(this).getLooper());
            }
        }
    }

    @Override
    public void update()
    {
        // Empty..
    }

    /**
     * Drops queued callbacks without notifying them, stops location updates and request handling,
     * then calls release.
     */
    @Override
    public void stop()
    {
        pendingListeners.clear();

        locationManager.removeUpdates(this);
        eventBus.unregister(LocationRequest.class, eventListener);

        release();
    }

    /**
     * Stops location updates only; the LocationRequest listener stays registered.
     */
    @Override
    public void suspend()
    {
        locationManager.removeUpdates(this);
    }

    /**
     * Protected, so a subclass can supply the manager that start and later calls use.
     */
    protected LocationManager createLocationManager(Context context)
    {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Has three outcomes. With a stale cache and a usable provider, the callback is queued. With a
     * fresh cache, it is answered at once from the last known location. With a stale cache and no
     * usable provider, it gets an unavailable error at once. While singleUpdatePending is false,
     * each queued request schedules its own timeout. Only request type 1 asks the usable providers
     * for one update each and sets the flag; other types rely on passive fixes or the timeout.
     */
    protected void requestLocation(LocationCallback listener, int requestType)
    {
        final boolean gps = isGpsUsable();
        final boolean network = isNetworkUsable();
        // Each request gets its own wrapper, so its timeout can check that wrapper's delivery
        // count.
        final CountingLocationListener countingListener = new CountingLocationListener(listener);
        if (isLocationStale() && (gps || network))
        {
            pendingListeners.add(countingListener);

            // If a pending singleUpdate already exists, just add the new handler to the pending listeners
            if (!singleUpdatePending)
            {
                scheduleTimeout(countingListener);

                if (requestType == 1)
                {
                    if (gps)
                    {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                            this, eventBus.threadFor(this).getLooper());
                    }
                    if (network)
                    {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER,
                            this, eventBus.threadFor(this).getLooper());
                    }
                    // At least one provider was asked on this branch, since gps or network is true
                    // here.
                    singleUpdatePending = true;
                }
            }
        }
        else
        {
            // Freshness is judged from lastUpdateTime, not from the returned location's own time.
            if (!isLocationStale())
            {
                // fine to provide the cached one, it is fresh
                final Location location = getLastKnownLocation();
                if (location != null)
                {
                    // The cached fix is marked as not coming from a single update and goes only to
                    // this caller.
                    eventBus.publishTo(new ScanEvent(location, false),
                        Collections.singletonList(
                            countingListener));
                    resultNotifier.handleLocation(location, false);
                }
                else
                {
                    // This error goes only to the caller; resultNotifier does not receive it,
                    // unlike the error in the branch below.
                    LocationError error = LocationError.unavailable(5);
                    eventBus.publishTo(error,
                        Collections.singletonList(countingListener));
                }
            }
            else
            {
                // No Location Providers currently available
                // Notify listeners..
                LocationError error = LocationError.unavailable(5);
                eventBus.publishTo(error,
                    Collections.singletonList(countingListener));
                resultNotifier.handleLocationEvent(error);
            }
        }
    }

    /**
     * Records the listener's delivery count now and compares it after getSingleUpdateTimeout ms.
     * Example: with a snapshot of 0, a delivered fix makes the count 1 and the task does nothing.
     * Otherwise every queued callback, not only this one, gets a timeout error and the queue is
     * emptied. Errors delivered through onError do not change the count.
     */
    private void scheduleTimeout(final CountingLocationListener listener)
    {
        final int callbackSnapshot = listener.callbackCount;
        eventBus.schedule(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (callbackSnapshot == listener.callbackCount)
                {
                    // Timed out.
                    singleUpdatePending = false;
                    LocationError error = LocationError.timeout(5);
                    eventBus.publishTo(error, new HashSet<>(pendingListeners));
                    resultNotifier.handleLocationEvent(error);
                    pendingListeners.clear();
                }
            }
        }, getSingleUpdateTimeout(), TimeUnit.MILLISECONDS);
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Empty..
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        // Empty
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // Empty..
    }

    /**
     * Wraps a caller's callback and counts location deliveries, which scheduleTimeout uses to tell
     * whether a fix arrived in time. The delegate must be non-null, since the constructor reads
     * its owner.
     */
    private class CountingLocationListener extends LocationCallback
    {

        LocationCallback delegate;

        int callbackCount;

        CountingLocationListener(LocationCallback delegate)
        {
            super(delegate.getOwner());
            this.delegate = delegate;
            callbackCount = 0;
        }

        @Override
        public void onLocation(Location value, boolean isCached)
        {
            // Counted before forwarding.
            callbackCount++;
            delegate.onLocation(value, isCached);
        }

        @Override
        public void onError(LocationError locationError)
        {
            delegate.onError(locationError);
        }

        /**
         * Equality and the hash include the current count as well as the delegate.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CountingLocationListener that = (CountingLocationListener) o;

            if (callbackCount != that.callbackCount) return false;
            return delegate != null ? delegate.equals(that.delegate) : that.delegate == null;

        }

        @Override
        public int hashCode()
        {
            int result = delegate != null ? delegate.hashCode() : 0;
            result = 31 * result + callbackCount;
            return result;
        }
    }

    /**
     * When a GeofenceModule is registered in ServiceRegistry under this class, it acts as the
     * factory and its result is cast; otherwise the default provider is constructed.
     */
    public static ActiveLocationProvider create(Context context, LocationContext locationContext)
    {
        GeofenceModule instance = (GeofenceModule) ServiceRegistry
            .get(ActiveLocationProvider.class);
        if (instance == null)
        {
            return new ActiveLocationProvider(context, locationContext);
        }
        return (ActiveLocationProvider) instance.create(context, locationContext);
    }
}

package com.nornera.android.location.private_;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Answers VisitRequest events with Wi-Fi scan results and caches the last result in lastResult. A
 * request within the minimum interval of the last scan gets that result at once. Otherwise one
 * platform scan is started, and later requests join pendingHandlers while it runs. A broadcast
 * receiver delivers results to all queued handlers. A timeout armed for the handler that started
 * the scan sends an error instead when no result reached it. start registers the receiver and
 * seeds lastResult from existing results under 60 minutes old.
 */
public class WifiScanner extends LocationComponent
{

    public static final String TAG = LogTags.buildTagForClass(WifiScanner.class);

    /**
     * Age limit for the scan results that start may reuse, 60 minutes (3,600,000 ms).
     */
    private static long CACHE_VALIDITY_MILLIS = TimeUnit.MINUTES.toMillis(60);

    /**
     * A request within 2 seconds (2,000 ms) of the last result's scan time reuses it instead of
     * scanning.
     */
    private static long MIN_SCAN_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(2);

    /**
     * Handlers waiting for the scan in progress; they are answered through a copy and the set is
     * then cleared.
     */
    private Set<WifiScanHandler> pendingHandlers;

    /**
     * True from a successful startScan until results are delivered or the timeout fires; while
     * true, requests only queue.
     */
    private boolean scanInProgress;

    /**
     * Most recent scan result; null until the first delivery or a valid seed in start.
     */
    private VisitEvent lastResult;

    private TimeProvider clock;

    private GeofenceHandler resultNotifier;

    private UserPreferences<VisitRequest> eventListener;

    private ConfigProvider settings;

    private ConnectionInfoProvider wifiProvider;

    WifiScanReceiver scanReceiver;

    /**
     * Tracks registration, so stop, suspend and resume neither register twice nor unregister a
     * receiver that is not registered.
     */
    boolean isReceiverRegistered;

    public WifiScanner(Context context, LocationContext locationContext)
    {
        super(locationContext);
        AppContext.init(context);
        scanReceiver = new WifiScanReceiver();

        pendingHandlers = new HashSet<>();
        scanInProgress = false;
        settings = LocationSdkAccessor.getLocationDataProvider();
        clock = LocationSdkAccessor.getCoreStorage();
        resultNotifier = LocationSdkAccessor.getLocationCache();
        wifiProvider = LocationSdkAccessor.getWifiController();

        eventListener = new UserPreferences<VisitRequest>(this)
        {
            @Override
            public void onEvent(VisitRequest value)
            {
                handleScanRequest(value.getScanCallback());
            }
        };
    }

    /**
     * Reads the connection info before the scan list so each result can be marked connected;
     * returns null when the provider gives no scan results.
     */
    private List<NetworkScanResult> performScan()
    {
        WifiConnectionInfo wifiInfo = wifiProvider.getConnectionInfo();
        final List<ScanResult> scanResults = wifiProvider.getScanResults();
        if (scanResults != null)
        {
            return convertScanResults(scanResults, wifiInfo);
        }
        return null;
    }

    @Override
    public void update()
    {
        // Empty..
    }

    @Override
    public void stop()
    {
        // Queued handlers are dropped without being notified.
        pendingHandlers.clear();
        if (isReceiverRegistered)
        {
            unregisterScanReceiver();
        }
        eventBus.unregister(VisitRequest.class, eventListener);

        release();
    }

    @Override
    public void suspend()
    {
        if (isReceiverRegistered)
        {
            unregisterScanReceiver();
        }
    }

    @Override
    public void resume()
    {
        // Re-registers only when the receiver is not already registered and a WifiManager exists.
        if (!isReceiverRegistered && wifiProvider.isWifiManagerAvailable())
        {
            registerScanReceiver();
        }
    }

    private void unregisterScanReceiver()
    {
        if (isReceiverRegistered)
        {
            AppContext.get().unregisterReceiver(scanReceiver);
            isReceiverRegistered = false;
        }
    }

    protected void registerScanReceiver()
    {
        // Listens for both scan-complete and Wi-Fi state broadcasts, with callbacks on this
        // component's eventBus thread handler.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        AppContext.get().registerReceiver(scanReceiver, intentFilter, "", eventBus.threadFor(this).getHandler());
        isReceiverRegistered = true;
    }

    protected long getMinScanInterval()
    {
        return MIN_SCAN_INTERVAL_MILLIS;
    }

    /**
     * Delay after which a started scan is treated as timed out.
     */
    protected long getScanCacheTimeout()
    {
        ScanConfig config = settings.getScanConfig();
        return config != null ? config.getWifiScanTimeout() : ScanConfig.DEFAULT_WIFI_SCAN_TIMEOUT;
    }

    @Override
    public void start()
    {
        super.start();
        eventBus.register(VisitRequest.class, eventListener);

        if (wifiProvider.isWifiManagerAvailable())
        {
            registerScanReceiver();

            List<NetworkScanResult> scanResults = performScan();
            // The newest access-point timestamp serves as the scan time of the seeded result.
            Long latestTimestamp = getLatestTimestamp(scanResults);
            WifiConnectionInfo wifiConnectionInfo = wifiProvider.getConnectionInfo();
            // Example: a newest timestamp 30 minutes before clock.getTime() is within 60 minutes,
            // so the results are seeded; with no timestamps or no connection info nothing is
            // seeded.
            if (scanResults != null && wifiConnectionInfo != null && isCacheValid(latestTimestamp))
            {
                lastResult = new VisitEvent(scanResults, wifiConnectionInfo, latestTimestamp);
            }
        }
    }

    /**
     * Keeps the input order and returns an empty list for empty input. The connected flag is an
     * exact, case-sensitive match against the raw platform BSSID; with null wifiInfo or a null
     * connected BSSID, no result is marked connected.
     */
    static List<NetworkScanResult> convertScanResults(List<ScanResult> scanResults,
        WifiConnectionInfo wifiInfo)
    {
        List<NetworkScanResult> networkScanResults = new ArrayList<>();
        for (ScanResult scanResult : scanResults)
        {
            boolean connected = false;
            String connectedBssid = wifiInfo != null ? wifiInfo.getBssid() : null;
            if (connectedBssid != null && connectedBssid.equals(scanResult.BSSID))
            {
                connected = true;
            }
            networkScanResults.add(NetworkScanResult.fromScanResult(scanResult, connected));
        }
        return networkScanResults;
    }

    /**
     * Returns the largest timestamp among results that have one, or null when the list is null or
     * empty or has none. Example: timestamps 5,000, none and 7,000 give 7,000.
     */
    @TargetApi(17)
    private Long getLatestTimestamp(List<NetworkScanResult> scanResults)
    {
        Long latestTimestamp = null;
        if (scanResults != null && scanResults.size() > 0)
        {
            for (NetworkScanResult scanResult : scanResults)
            {
                if (scanResult.hasTimestamp())
                {
                    latestTimestamp = Math.max(scanResult.getTimestamp(),
                        latestTimestamp != null ? latestTimestamp : 0);
                }
            }
        }
        return latestTimestamp;
    }

    /**
     * Example: a last scan time of 10,000 ms and a current time of 11,500 ms give 1,500 ms, within
     * 2,000, so the cached result goes to this handler alone. Otherwise, a failed startScan sends
     * an unavailable error to this handler only, while a started scan queues it and arms its
     * timeout.
     */
    private void handleScanRequest(final VisitCallback handler)
    {
        // A fresh wrapper for each request, so the timeout checks this handler's own delivery
        // count.
        final WifiScanHandler wifiScanHandler = new WifiScanHandler(handler);

        long now = clock.getTime();
        if (lastResult != null && now - lastResult.getScanTime() <= getMinScanInterval())
        {
            // A recent scan result is handed to this listener
            eventBus.publishTo(lastResult, Collections.singletonList(wifiScanHandler));
            resultNotifier.handleVisitEvent(lastResult);
        }
        else
        {
            if (!scanInProgress)
            {
                // No pending request, initiate a new wifi scan
                if (wifiProvider.startScan())
                {
                    scanInProgress = true;
                    pendingHandlers.add(wifiScanHandler);

                    scheduleTimeout(wifiScanHandler);
                }
                else
                {
                    LocationError error = LocationError.unavailable(4);
                    eventBus.publishTo(error, Collections.singletonList(wifiScanHandler));
                    resultNotifier.handleLocationEvent(error);
                }
            }
            else
            {
                // Just add this handler to wait for the future scan, since we already have a scan in progress
                pendingHandlers.add(wifiScanHandler);
            }
        }
    }

    /**
     * Receives the two broadcasts registered in registerScanReceiver and moves the work into a
     * task run by eventBus for this component.
     */
    class WifiScanReceiver extends BroadcastReceiver
    {

        public WifiScanReceiver()
        {

        }

        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            eventBus.execute(WifiScanner.this, new Runnable()
            {
                @Override
                public void run()
                {
                    // State broadcasts carry this extra; only the disabled value triggers
                    // delivery, and other states are ignored.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
                    {
                        // 1 is WifiManager.WIFI_STATE_DISABLED
                        if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0) == 1)
                        {
                            deliverScanResults();
                        }
                    }
                    else
                    {
                        // new wifi scan results available
                        deliverScanResults();
                    }
                }
            });
        }
    }

    /**
     * Clears scanInProgress first, so a new scan can start even when no results could be read. In
     * that null case the queued handlers stay waiting for a later delivery or their timeout. The
     * result's time is clock.getTime() at delivery, not the access points' own timestamps.
     * wifiInfo may be null here.
     */
    void deliverScanResults()
    {
        scanInProgress = false;

        final List<NetworkScanResult> scanResults = performScan();
        long timestamp = clock.getTime();

        if (scanResults != null)
        {
            WifiConnectionInfo wifiInfo = wifiProvider.getConnectionInfo();
            lastResult = new VisitEvent(scanResults, wifiInfo, timestamp);

            // Dispatch the event with the scan results.
            eventBus.publishTo(lastResult, new HashSet<VisitCallback>(pendingHandlers));
            resultNotifier.handleVisitEvent(lastResult);
            pendingHandlers.clear();
        }
    }

    /**
     * Example: with a snapshot of 0, a result delivered to this handler makes its scanId 1 and the
     * task does nothing. Otherwise every queued handler gets a timeout error and the queue is
     * emptied.
     */
    private void scheduleTimeout(final WifiScanHandler handler)
    {
        final int scanIdSnapshot = handler.scanId;
        eventBus.schedule(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (scanIdSnapshot == handler.scanId)
                {
                    // A scan has not been delivered meanwhile
                    // this is a legit timeout

                    // release scan running lock...
                    scanInProgress = false;
                    // We have a timeout for our pending wifi scan request.
                    // Notify listeners.
                    LocationError error = LocationError.timeout(4);
                    eventBus.publishTo(error, new HashSet<>(pendingHandlers));
                    resultNotifier.handleLocationEvent(error);
                    pendingHandlers.clear();
                }
            }
        }, getScanCacheTimeout(), TimeUnit.MILLISECONDS);
    }

    private boolean isCacheValid(Long timestamp)
    {
        // Example: a timestamp 59 minutes old passes and one 61 minutes old fails; null always
        // fails.
        return timestamp != null && CACHE_VALIDITY_MILLIS > clock.getTime() - timestamp;
    }

    /**
     * Forwards results and errors to the wrapped callback and counts results in scanId, which
     * scheduleTimeout compares; errors are not counted.
     */
    private class WifiScanHandler extends VisitCallback
    {

        VisitCallback delegate;

        int scanId;

        WifiScanHandler(VisitCallback wifiScanListener)
        {
            super(wifiScanListener.getOwner());
            this.delegate = wifiScanListener;
            scanId = 0;
        }

        @Override
        public void onResult(VisitEvent data)
        {
            delegate.onResult(data);
            // Counted after forwarding.
            scanId++;
        }

        @Override
        public void onError(LocationError error)
        {
            delegate.onError(error);
        }

        /**
         * Equality and the hash include the current scanId along with the delegate.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WifiScanHandler that = (WifiScanHandler) o;

            if (scanId != that.scanId) return false;
            return delegate != null ? delegate.equals(that.delegate) : that.delegate == null;
        }

        @Override
        public int hashCode()
        {
            int result = delegate != null ? delegate.hashCode() : 0;
            result = 31 * result + scanId;
            return result;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder("WifiScanHandler{");
            sb.append("wifiScanListener=").append(delegate);
            sb.append(", scanId=").append(scanId);
            sb.append('}');
            return sb.toString();
        }
    }
}

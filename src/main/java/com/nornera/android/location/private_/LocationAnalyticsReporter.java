package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;

import com.nornera.android.core.data.DataController;
import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.DatabaseManager;
import com.nornera.android.core.data.EventStore;
import com.nornera.android.core.data.HttpRequestor;
import com.nornera.android.core.data.JsonRecordSerializer;
import com.nornera.android.core.data.RequestCallback;
import com.nornera.android.core.data.RequestMetrics;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.StorageInfo;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.UserSegmentStore;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The location analytics: every location, Wi-Fi scan, battery, connectivity and cell reading, each
 * error and each visit report becomes a record of a database-backed DataController, which uploads
 * them in batches to the analytics endpoint of the location config.
 */
public class LocationAnalyticsReporter implements GeofenceHandler, Thread.UncaughtExceptionHandler
{
    private static final String TAG = LogTags.buildTagForClass(LocationAnalyticsReporter.class);

    private final Context context;
    private final ConfigProvider configProvider;
    private final ErrorReportSink logger;
    private final TimeProvider timeProvider;
    private final RequestSigner requestSigner;
    private DataController eventQueue;
    private volatile boolean started;
    private LocationEventListener<VisitReport> visitListener;

    private LocationAnalyticsReporter(Builder builder)
    {
        context = builder.context.getApplicationContext();
        configProvider = builder.configProvider;
        logger = builder.logger;
        timeProvider = builder.timeProvider;
        requestSigner = builder.requestSigner;
        visitListener = new LocationEventListener<VisitReport>(this)
        {
            @Override
            public void onEvent(VisitReport report)
            {
                handleVisitReport(report);
            }
        };
    }

    private synchronized DataController getEventQueue()
    {
        if (eventQueue == null)
        {
            DataControllerConfig config = configProvider.getAnalyticsConfig();
            DatabaseManager databaseManager = new DatabaseManager(context, config.getDatabaseName(), null,
                    config.getDatabaseVersion(), this);
            EventStore eventStore = new EventStore(databaseManager, config.getMaxDbRows(), config.getMaxFileSize(),
                    timeProvider, new EventStore.ResultCallback()
                    {
                        @Override
                        public void onResult(StorageInfo info)
                        {
                        }
                    });
            HttpRequestor httpRequestor = new HttpRequestor.HttpRequestorBuilder().setContext(context)
                    .setClient(new RequestCallback()).setSigner(requestSigner).build();
            eventQueue = new DataController.DataControllerBuilder().setContext(context).setConfig(config)
                    .setStorage(eventStore).setSerializer(new JsonRecordSerializer()).setRequestor(httpRequestor)
                    .setExceptionHandler(this).build();
        }
        return eventQueue;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        logger.notifyError(TAG, throwable, LocationModules.ANALYTICS_MODULE);
    }

    /**
     * Enables the upload and takes the visit reports of the location engine.
     */
    @Override
    public void start()
    {
        getEventQueue().setEnabled(true);
        started = true;
        LocationContext locationContext = LocationSdkAccessor.getLocationProvider().getLocationContext();
        if (locationContext != null)
        {
            locationContext.register(VisitReport.class, visitListener);
        }
    }

    @Override
    public void stop()
    {
        started = false;
        getEventQueue().setEnabled(false);
        LocationContext locationContext = LocationSdkAccessor.getLocationProvider().getLocationContext();
        if (locationContext != null)
        {
            locationContext.unregister(VisitReport.class, visitListener);
        }
    }

    private Map<String, Serializable> event(String type)
    {
        Map<String, Serializable> event = new HashMap<>();
        event.put("event_type", type);
        return event;
    }

    /**
     * Records come in only between start() and stop().
     */
    private void send(Map<String, Serializable> event)
    {
        if (!started)
        {
            return;
        }
        try
        {
            long timestamp = timeProvider.getTime();
            event.put("type", "sdk_location_analytics");
            event.put("event_timestamp", timestamp);
            event.put("event_time_zone", timeProvider.getTimeZoneId());
            event.put("app_id", SdkStorageHolder.getLocationAppId(context));
            event.put("app_package_name", context.getPackageName());
            getEventQueue().addEvent(0, event);
        }
        catch (Throwable t)
        {
            uncaughtException(Thread.currentThread(), t);
        }
    }

    @Override
    public void handleLocation(Location location, boolean singleLocation)
    {
        Map<String, Serializable> event = event("location_event");
        try
        {
            event.put("gps_scan", toMap(new GpsScanJson(LocationSnapshot.fromLocation(location)).parseToJSON()));
        }
        catch (Exception e)
        {
            uncaughtException(Thread.currentThread(), e);
            return;
        }
        event.put("provider", location.getProvider());
        event.put("single_update", singleLocation);
        send(event);
    }

    @Override
    public void handleRequestMetrics(RequestMetrics requestMetrics)
    {
        Map<String, Serializable> event = event("request_performed_event");
        event.put("request_url", requestMetrics.getRequestUrl());
        event.put("duration", requestMetrics.getDuration());
        event.put("has_error", requestMetrics.hasError());
        send(event);
    }

    @Override
    public void handleLocationEvent(LocationError error)
    {
        Map<String, Serializable> event = event("location_error_event");
        event.put("code", error.getCode());
        event.put("source", error.getSource());
        send(event);
    }

    /**
     * A Wi-Fi scan: each access point through ScanResultSerializer, the connected Wi-Fi through
     * WifiInfoSerializer.
     */
    @Override
    public void handleVisitEvent(VisitEvent visitEvent)
    {
        Map<String, Serializable> event = event("wifi_scan_event");
        ArrayList<Serializable> accessPoints = new ArrayList<>();
        if (visitEvent.getAccessPoints() != null)
        {
            for (NetworkScanResult scanResult : visitEvent.getAccessPoints())
            {
                accessPoints.add(new HashMap<>(new ScanResultSerializer(scanResult).toMap()));
            }
        }
        event.put("access_points", accessPoints);
        if (visitEvent.getConnectionInfo() != null)
        {
            event.put("connected_wifi", new HashMap<>(new WifiInfoSerializer(visitEvent.getConnectionInfo()).toMap()));
        }
        event.put("scan_timestamp", visitEvent.getScanTime());
        send(event);
    }

    @Override
    public void handleBatteryEvent(BatteryEvent batteryEvent)
    {
        Map<String, Serializable> event = event("battery_event");
        event.putAll(batteryEvent.toMap());
        send(event);
    }

    @Override
    public void handleVisitResult(VisitResult visitResult)
    {
        Map<String, Serializable> event = event("visit_result_event");
        event.putAll(VisitResultJson.toJsonMap(visitResult));
        send(event);
    }

    void handleVisitReport(VisitReport report)
    {
        try
        {
            Map<String, Serializable> event = event("visit_event");
            event.put("visit", toMap(VisitEventSerializer.serializeVisit(context, report)));
            send(event);
        }
        catch (Exception e)
        {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    @Override
    public void handleNetworkConnection(NetworkConnectionEvent networkConnectionEvent)
    {
        Map<String, Serializable> event = event("network_connection_event");
        event.putAll(networkConnectionEvent.toMap());
        send(event);
    }

    @Override
    public void handleProvider(String providerDetails)
    {
        handleProviderUpdate(providerDetails, timeProvider.getTime());
    }

    @Override
    public void handleProviderUpdate(String providerDetails, long startTime)
    {
        Map<String, Serializable> event = event("provider_event");
        event.put("provider", providerDetails);
        event.put("start_time", startTime);
        send(event);
    }

    @Override
    public void handleMobileNetworks(Collection<MobileNetworkInfo> scanResults)
    {
        Map<String, Serializable> event = event("cell_info_event");
        ArrayList<Serializable> cells = new ArrayList<>();
        for (MobileNetworkInfo info : scanResults)
        {
            HashMap<String, Serializable> cell = new HashMap<>();
            cell.put("network_type", info.getNetworkType());
            cell.put("cell_id", info.getCellId());
            cell.put("area_code", info.getAreaCode());
            cell.put("signal_strength", info.getSignalStrength());
            cell.put("mcc", info.getMcc());
            cell.put("mnc", info.getMnc());
            cells.add(cell);
        }
        event.put("cells", cells);
        send(event);
    }

    static HashMap<String, Serializable> toMap(JSONObject json) throws Exception
    {
        HashMap<String, Serializable> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); )
        {
            String key = keys.next();
            map.put(key, toSerializable(json.get(key)));
        }
        return map;
    }

    private static Serializable toSerializable(Object value) throws Exception
    {
        if (value instanceof JSONObject)
        {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray)
        {
            ArrayList<Serializable> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++)
            {
                list.add(toSerializable(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : (Serializable) value;
    }

    public static class Builder
    {
        private Context context;
        private ConfigProvider configProvider;
        private ErrorReportSink logger;
        private TimeProvider timeProvider;
        private RequestSigner requestSigner;

        public Builder withContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder withConfigProvider(ConfigProvider configProvider)
        {
            this.configProvider = configProvider;
            return this;
        }

        public Builder withLogger(ErrorReportSink logger)
        {
            this.logger = logger;
            return this;
        }

        public Builder withTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder withRequestSigner(RequestSigner requestSigner)
        {
            this.requestSigner = requestSigner;
            return this;
        }

        public Builder withUserSegmentStore(UserSegmentStore userSegmentStore)
        {
            return this;
        }

        public GeofenceHandler build()
        {
            return new LocationAnalyticsReporter(this);
        }
    }
}

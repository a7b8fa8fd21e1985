package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.data.NetworkRequestManager;
import com.nornera.android.core.data.NetworkResponse;
import com.nornera.android.core.data.PersistentCacheEntry;
import com.nornera.android.core.data.RequestCallback;
import com.nornera.android.core.data.RequestMetrics;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.data.TransmissionConfig;
import com.nornera.android.core.data.WrappedException;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.ErrorLogger;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class LocationConfigHandler implements ConfigProvider
{

    /**
     * The tag is derived from ConfigProvider, so log entries from this handler are grouped under
     * the interface's tag rather than this class's.
     */
    private static final String TAG = LogTags.buildTagForClass(ConfigProvider.class);

    LocationConfigStore configStore;
    NetworkRequestManager configLoader;
    private ErrorLogger logger;
    private TimeProvider lifespanSink;
    private RequestSigner analyticsSink;
    private LocationSdkConfig config;

    public LocationConfigHandler(Context context, ErrorLogger logger, TimeProvider lifespanSink, RequestSigner analyticsSink)
    {
        // AppContext must be initialised before the store and loader below, since both read
        // AppContext.get().
        AppContext.init(context);
        this.configStore = new LocationConfigStore(AppContext.get());
        // The config is built from the store straight away, so the getters return stored or
        // default values before any network load has finished.
        this.config = configStore.buildConfig();
        // This handler is both the request builder and the response handler for the loader, so
        // buildRequest, handleResponse and handleError are called back by it.
        this.configLoader = new NetworkRequestManager(AppContext.get(), new RequestCallback(), this);
        this.logger = logger;
        this.lifespanSink = lifespanSink;
        this.analyticsSink = analyticsSink;
    }

    /**
     * Pushes the analytics config's server timestamp into the time sink; skipped when there is no
     * analytics config.
     */
    private void applyServiceLifespan()
    {
        DataControllerConfig analyticsConfig = config.getAnalyticsConfig();
        if (analyticsConfig != null)
        {
            long serverTime = analyticsConfig.getServerTimestamp();
            lifespanSink.setTime(serverTime);
        }
    }

    private void applyAnalyticsSettings()
    {
        DataControllerConfig analyticsConfig = config.getAnalyticsConfig();
        if (analyticsConfig != null)
        {
            analyticsSink.setEnabled(analyticsConfig.isRequestSigningEnabled());
        }
    }

    @Override
    public boolean load(DataCallback<PersistentCacheEntry> callback)
    {
        // Returns whatever the loader reports for the start; the callback receives the result
        // later through handleResponse or handleError.
        return configLoader.start(AppContext.get(), defaultInstance, this, callback);
    }

    @Override
    public DataControllerConfig getAnalyticsConfig()
    {
        return config.getAnalyticsConfig();
    }

    @Override
    public ScanConfig getScanConfig()
    {
        return config.getScanConfig();
    }

    @Override
    public ServiceConfig getServiceConfig()
    {
        return config.getServiceConfig();
    }

    @Override
    public TransmissionConfig getUaConfig()
    {
        return config.getUaConfig();
    }

    @Override
    public LocationConfig getVmConfig()
    {
        return config.getVmConfig();
    }

    @Override
    public NetworkResponse buildRequest(Context context, DataCallback<PersistentCacheEntry> callback)
    {
        // Stays null on failure, so a null return means the callback has already been given the
        // error.
        NetworkResponse networkResponse = null;

        String appId = SdkStorageHolder.getLocationAppId(context);

        JSONObject json = new JSONObject();
        LocationDeviceInfo locationDeviceInfo = LocationDeviceInfoFactory.create(context);

        try
        {
            // The app id is optional; when absent the body carries only the device info fields.
            if (appId != null)
            {
                json.put("app_id", appId);
            }
            locationDeviceInfo.toJson(json);
        } catch (JSONException | JsonMappingException e)
        {
            callback.onError(new CoreException(e.getMessage()));
            return networkResponse;
        }

        // The body is the JSON text encoded with the platform default charset.
        networkResponse = new NetworkResponse(JSONObjectInstrumentation.toString(json).getBytes(), 1);

        return networkResponse;

    }

    @Override
    public void handleResponse(Context context, byte[] response, DataCallback<PersistentCacheEntry> callback)
    {
        try
        {
            // The response is decoded with the platform default charset; a malformed body raises
            // JSONException and goes to handleError without touching the current config.
            JSONObject json = JSONObjectInstrumentation.init(new String(response));
            // Parsing writes into the shared store first, then the config is rebuilt from it, so
            // the order of these steps matters.
            configStore.parseFromJSON(json);
            // Adding the timestamp of when the config was updated
            configStore.lastUpdateTime = System.currentTimeMillis();
            this.config = configStore.buildConfig();
            // Lifespan and analytics settings are reapplied only after the config has been
            // rebuilt, so they read the new values.
            applyServiceLifespan();
            applyAnalyticsSettings();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            // The store is saved only after a successful parse, so a failed response never
            // overwrites the saved config.
            configStore.save(context);
            if (callback != null)
            {
                callback.onSuccess(configStore);
            }
        } catch (JSONException | JsonMappingException e)
        {
            handleError(e, callback);
        }
    }

    @Override
    public void handleError(Throwable error, DataCallback<PersistentCacheEntry> callback)
    {
        // Every load failure is logged before the optional callback is told.
        logger.logError(TAG, error, LocationModules.CONFIGURABLE_MODELS_MODULE, false);
        if (callback != null)
        {
            callback.onError(new WrappedException(error));
        }
    }

    @Override
    public void onRequestFinished(Context context, RequestMetrics requestMetrics)
    {
    }

    @Override
    public String getName()
    {
        return "LocationConfigHandler";
    }

    /**
     * Stops any pending load before clearing, so a late response cannot write into the store after
     * it has been cleared.
     */
    public void reset()
    {
        configLoader.stop();
        configStore.clear(AppContext.get());
    }
}

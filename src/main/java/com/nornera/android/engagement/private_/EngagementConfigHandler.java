/*
 * Fetches the engagement configuration from the server and keeps it in an EngageSdkConfig. load
 * asks the NetworkRequestManager to start a request, passing this handler along. buildRequest
 * supplies a JSON body with the app id and device fields, and handleResponse parses the reply into
 * the store, sets request signing from the analytics config, saves, and notifies the callback.
 * Parse and request failures go to handleError, which reports them against
 * configurableModelsModule. The analytics and events getters read straight from the same store, so
 * they reflect the last parsed values.
 */
package com.nornera.android.engagement.private_;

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
import com.nornera.android.core.data.RequestOptions;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.WrappedException;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class EngagementConfigHandler
    implements EngageConfigProvider {
  private static final String logTag = LogTags.buildTagForClass(EngagementConfigHandler.class);

  private static final RequestOptions defaultConfigSchema = Endpoints.getEngageConfigUrl();

  /**
   * Shared by all handlers and given to the request manager; no filter is added to it here.
   */
  private static final RequestCallback dispatcher = new RequestCallback();

  private final EngageSdkConfig configStore;
  private final AuthenticationManager appInfo;
  private final ErrorReportSink errorReporter;
  private final PayloadFactory analyticsFactory;
  private final RequestSigner store;
  public final NetworkRequestManager requestSender;


  public EngagementConfigHandler(Context context,
                                 AuthenticationManager appInfo,
                                 EngageSdkConfig engageSdkConfig,
                                 ErrorReportSink errorReporter,
                                 PayloadFactory analyticsFactory,
                                 RequestSigner store) {
    AppContext.init(context);
    this.configStore = engageSdkConfig;
    this.appInfo = appInfo;
    this.errorReporter = errorReporter;
    this.analyticsFactory = analyticsFactory;
    this.store = store;

    // Create the request sender
    this.requestSender = new NetworkRequestManager(
        AppContext.get(),
        dispatcher,
        this);
  }

  private void applyAnalyticsConfig() {
    // Signing on the RequestSigner follows the parsed analytics config, so it can change with each
    // successful config response.
    DataControllerConfig dataControllerConfig = configStore.getAnalyticsConfig();
    if (dataControllerConfig != null) {
      store.setEnabled(dataControllerConfig.isRequestSigningEnabled());
    }
  }

  @Override
  public boolean load(DataCallback<PersistentCacheEntry> callback) {
    // Starts a config request through requestSender.
    return requestSender.start(AppContext.get(), defaultConfigSchema, this,
        callback);
  }


  /* Getters */

  @Override
  public DataControllerConfig getAnalyticsConfig() {
    return configStore.getAnalyticsConfig();
  }

  @Override
  public DataControllerConfig getEventsConfig() {
    return configStore.getEventsConfig();
  }

  /* NetworkClient */

  @Override
  public String getName() {
    return "EngagementConfigHandler";
  }
  @Override
  public NetworkResponse buildRequest(Context context,
                                 DataCallback<PersistentCacheEntry> callback) {
    JSONObject payload = new JSONObject();
    String appId = appInfo.getAuthenticationId().getAppId();

    EngagementDeviceInfo factory =  analyticsFactory.createPayload();

    try {
      // putOpt omits app_id when the value is null rather than failing.
      payload.putOpt("app_id", appId);
      factory.populateJson(payload);
    } catch (JsonMappingException | JSONException e) {
      callback.onError(new CoreException(e.getMessage()));
      return null;
    }

    return new NetworkResponse(payload.toString().getBytes(),
        1);
  }

  @Override
  public void handleResponse(Context context,
                     byte[] data,
                     DataCallback<PersistentCacheEntry> callback) {
    try {
      // new String(data) decodes the reply with the platform default charset.
      JSONObject json = new JSONObject(new String(data));
      configStore.parseFromJSON(json);
      // lastUpdateTime is set before save, so the stored entry carries the fetch time.
      configStore.lastUpdateTime = System.currentTimeMillis();
      applyAnalyticsConfig();

      SimpleDateFormat dateStringFormatter = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z",
          Locale.US);
      dateStringFormatter.setTimeZone(TimeZone.getDefault());
      // Saves before notifying, so a callback that reads the store sees the persisted values.
      configStore.save(context);

      if (callback != null) {
        callback.onSuccess(configStore);
      }
    } catch (JSONException | JsonMappingException ex) {
      // Malformed JSON and mapping errors take the same path as other failures: a silent report,
      // then the callback with a WrappedException.
      handleError(ex, callback);
    }
  }

  @Override
  public void handleError(Throwable ex,
                          DataCallback<PersistentCacheEntry> callback) {
    errorReporter.notifyErrorSilently(logTag, ex, EngageModules.configurableModelsModule,
        false);
    if (callback != null) {
      callback.onError(new WrappedException(ex));
    }
  }

  @Override
  public void onRequestFinished(Context context, RequestMetrics requestStats) {
    // Intentionally left blank
  }

  public void refresh() {
    requestSender.stop();
  }
}

/*
 * Sends push device requests (register, opt-in, opt-out) and push tracking calls to the engagement
 * API, keeping each device request in a persistent store until the server accepts it. Each device
 * request method may first drain the store, then enqueues its own request. It then validates the
 * location SDK and app id, builds a config from payload and request fields, and sends it. On
 * success the request is removed, and recovery is cancelled once the store is empty; on a server
 * error recovery is scheduled. Draining replays stored requests through dispatchRequest with no
 * callback and drain off, so a replay never drains again.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.DeviceInfo;
import com.nornera.android.core.profile.RequestParams;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.engagement.request.DeviceRequest;
import com.nornera.android.engagement.request.OptInDeviceRequest;
import com.nornera.android.engagement.request.OptOutDeviceRequest;
import com.nornera.android.engagement.request.RegisterDeviceRequest;

import java.util.Queue;

public class DeviceRequestHandler implements PushController
{
  private static final String LOG_TAG = LogTags.buildTagForClass(PushController.class);
  private final EngagementApi requestApi;
  private final AuthenticationManager authenticationManager;
  private final ApiValidator apiValidator;
  private final ErrorReportSink errorNotifier;
  private final DeviceRequestStore deviceRegistry;
  private final PushRecoveryScheduler pushAlarmHelper;
  private final EngageEventSink analyticsManager;
  private final PayloadFactory userParamsProvider;

  private DeviceRequestHandler(Builder builder)
  {
    AppContext.init(builder.context);
    requestApi = builder.requestApi;
    authenticationManager = builder.authenticationManager;
    apiValidator = builder.apiValidator;
    errorNotifier = builder.errorNotifier;
    deviceRegistry = builder.deviceRegistry;
    pushAlarmHelper = builder.pushAlarmHelper;
    analyticsManager = builder.analyticsManager;
    userParamsProvider = builder.userParamsProvider;
  }

  /**
   * Takes the stored queue, clears the store and cancels recovery before replaying, because every
   * replay enqueues its request again; without the clear each replay would leave a duplicate.
   * Example: if the store holds [register, optOut], both are dispatched after clearing,
   * re-enqueued and sent, and each stays stored until its own success callback removes it.
   */
  private void drainRequestQueue() throws JsonMappingException
  {
    Queue<DeviceRequest> requests = deviceRegistry.getDeviceRequests();
    deviceRegistry.clear();
    pushAlarmHelper.cancelRecovery();
    // A null queue means there is nothing to replay; the store has still been cleared and recovery
    // cancelled.
    if (requests != null)
    {
      DeviceRequest request;
      while ((request = requests.poll()) != null)
      {
        dispatchRequest(request);
      }
    }
  }

  @Override
  public void registerDevice(final RegisterDeviceRequest request,
                             final DataCallback<Void> callback,
                             boolean drain)
  {
    try
    {
      // drain is true only when the caller asks for it; replays pass false, which stops recursion.
      if (drain)
      {
        drainRequestQueue();
      }
      // Enqueued before any validation or network call, so the request is kept even if sending
      // fails. A synchronous failure below reaches notifyFailure only, which leaves the request
      // stored without scheduling recovery.
      deviceRegistry.enqueue(request);

      Logger.logInfo("Registering device : " + request);
      // Validation order is location SDK presence, core initialization, then the stored app id;
      // the first check that throws ends the call in the outer catch.
      apiValidator.checkLocationSdk();
      apiValidator.init();
      apiValidator.checkAuthenticationId(authenticationManager.getAuthenticationId());
      final RequestParams params = userParamsProvider.createPayload();
      final RegisterDeviceConfig registerConfig = new RegisterDeviceConfig.RegisterDeviceConfigBuilder()
        .setAdvertisingId(params.getCarrier())
        .setNorneRaId(DeviceInfo.getSdkUserId(AppContext.get()))
        .setUserId(request.getUserId())
        .setPushProvider(request.getPushProvider())
        .setPushProviderToken(request.getPushProviderToken())
        .setApplicationId(authenticationManager.getAuthenticationId().getAppId())
        .setPushNotificationsEnabled(request.isPushNotificationsEnabled())
        .build();

      Logger.logInfo("Device advertising Id: " + params.getCarrier());

      // The callbacks run later, so the final locals above are captured to let the success path
      // remove this exact request and report its push provider.
      requestApi.sendRegisterDeviceConfig(registerConfig, new DataCallback<Void>()
      {
        @Override
        public void onSuccess(Void result)
        {
          try
          {
            // Removes the request that just succeeded, wherever it stands in the queue.
            deviceRegistry.remove(request);
            if (deviceRegistry.getDeviceRequests().isEmpty())
            {
              pushAlarmHelper.cancelRecovery();
            }
            // Replays pass a null callback, so every use of it is guarded.
            if (callback != null)
            {
              callback.onSuccess(null);
            }
            // Runs after the caller is notified. If remove or the queue read throws
            // JsonMappingException, the callback, tracking and saved registration state are all
            // skipped, and the error is only logged.
            analyticsManager.trackDeviceRegistered(registerConfig.getPushProvider());
            deviceRegistry.saveRegisterDeviceState(true);
          }
          catch (JsonMappingException e)
          {
            Logger.logError("Failed to alter device registry", e);
          }
          Logger.logInfo("Device registered successfully");
        }

        @Override
        public void onError(CoreException e)
        {
          // A server failure keeps the request stored and schedules recovery, which can later
          // replay it through recoverRegistration.
          pushAlarmHelper.scheduleRecovery();
          notifyFailure(callback, e, "Failed to register the device");
        }
      });
    }
    catch (Throwable e)
    {
      // Any synchronous failure, including a failed validation, is wrapped by notifyFailure into a
      // CoreException for the callback.
      notifyFailure(callback, e, "Failed to register the device endpoint");
    }
  }

  /**
   * Records the message as presented through the analytics sink first, then sends its impression
   * URLs. The caller gets null on success, or the API's error unchanged.
   */
  @Override
  public void unregisterPush(RemoteMessage pushMessage, DataCallback<Void> callback)
  {
    Logger.logInfo("Registering push message presented on screen");
    RemoteMessage.Trackers tracker = pushMessage.getTrackers();
    analyticsManager.trackPresented(pushMessage);
    requestApi.sendImpressionUrls(tracker.getImpressionUrls(),
      wrapCallback("Registered push presented", "Failed to register push presented", callback));
  }

  /**
   * Follows the same enqueue, validate and send flow as registerDevice, but builds a
   * DevicePushConfig and does no tracking or registration state on success.
   */
  @Override
  public void optIn(final OptInDeviceRequest request,
                    final DataCallback<Void> callback,
                    boolean drain)
  {
    try
    {
      if (drain)
      {
        drainRequestQueue();
      }
      deviceRegistry.enqueue(request);
      Logger.logInfo("Opting in on push notifications");
      apiValidator.checkLocationSdk();
      apiValidator.init();
      apiValidator.checkAuthenticationId(authenticationManager.getAuthenticationId());
      final RequestParams params = userParamsProvider.createPayload();
      final DevicePushConfig deviceConfig = new DevicePushConfig.DevicePushConfigBuilder()
        .setAdvertisingId(params.getCarrier())
        .setNorneRaId(DeviceInfo.getSdkUserId(AppContext.get()))
        .setApplicationId(authenticationManager.getAuthenticationId().getAppId())
        .setUserId(request.getUserId())
        .build();

      requestApi.sendDeviceConfig(deviceConfig, new DataCallback<Void>()
      {
        @Override
        public void onSuccess(Void result)
        {
          try
          {
            deviceRegistry.remove(request);
            if (deviceRegistry.getDeviceRequests().isEmpty())
            {
              pushAlarmHelper.cancelRecovery();
            }
            if (callback != null)
            {
              callback.onSuccess(result);
            }
          }
          catch (JsonMappingException e)
          {
            Logger.logError("Failed to alter device registry", e);
          }
          Logger.logInfo("Device opt-in successful");
        }

        @Override
        public void onError(CoreException e)
        {
          pushAlarmHelper.scheduleRecovery();
          notifyFailure(callback, e, "Failed to opt-in the device");
        }
      });
    }
    catch (Throwable e)
    {
      // Synchronous failures are logged and reported to the callback, like asynchronous server
      // errors.
      notifyFailure(callback, e, "Failed to opt-in the device for notifications");
    }
  }

  /**
   * Mirrors optIn, but sends the config with sendDevicePushConfig.
   */
  @Override
  public void optOut(final OptOutDeviceRequest request,
                     final DataCallback<Void> callback,
                     boolean drain)
  {
    try
    {
      if (drain)
      {
        drainRequestQueue();
      }
      deviceRegistry.enqueue(request);
      Logger.logInfo("Opting out of push notifications");
      apiValidator.checkLocationSdk();
      apiValidator.init();
      apiValidator.checkAuthenticationId(authenticationManager.getAuthenticationId());
      final RequestParams params = userParamsProvider.createPayload();
      final DevicePushConfig devicePushConfig = new DevicePushConfig
        .DevicePushConfigBuilder()
        .setAdvertisingId(params.getCarrier())
        .setNorneRaId(DeviceInfo.getSdkUserId(AppContext.get()))
        .setApplicationId(authenticationManager.getAuthenticationId().getAppId())
        .setUserId(request.getUserId())
        .build();

      requestApi.sendDevicePushConfig(devicePushConfig, new DataCallback<Void>()
      {
        @Override
        public void onSuccess(Void result)
        {
          try
          {
            deviceRegistry.remove(request);
            if (deviceRegistry.getDeviceRequests().isEmpty())
            {
              pushAlarmHelper.cancelRecovery();
            }
            if (callback != null)
            {
              callback.onSuccess(result);
            }
          }
          catch (JsonMappingException e)
          {
            Logger.logError("Failed to alter device registry", e);
          }
          Logger.logInfo("Device opt-out successful");
        }

        @Override
        public void onError(CoreException e)
        {
          pushAlarmHelper.scheduleRecovery();
          notifyFailure(callback, e, "Failed to opt-out the device");
        }
      });
    }
    catch (Throwable e)
    {
      // As in optIn, a synchronous failure is logged and reported to the callback.
      notifyFailure(callback, e, "Failed to opt-out the device of notifications");
    }
  }

  /**
   * Logs whether or not a callback is given, and wraps any Throwable so callbacks only ever
   * receive a CoreException.
   */
  private void notifyFailure(final DataCallback<Void> callback, Throwable e, String message)
  {
    Logger.logError(message + ". Error: " + e.getMessage(), e);
    if (callback != null)
    {
      callback.onError(new CoreException(e));
    }
  }

  /**
   * Records the message as received, then sends its received URLs through a wrapped callback.
   */
  @Override
  public void registerPush(RemoteMessage pushMessage, DataCallback<Void> callback)
  {
    Logger.logInfo("Registering message received");
    RemoteMessage.Trackers tracker = pushMessage.getTrackers();
    analyticsManager.trackReceived(pushMessage);
    requestApi.sendReceivedUrls(tracker.getReceivedUrls(),
      wrapCallback("Registered push received", "Failed to register push received", callback));
  }

  /**
   * Adapts a callback of any result type to the Void callback, dropping the result. Errors pass
   * through unwrapped, unlike in notifyFailure, and failures are logged as a warning without the
   * exception.
   */
  private <T> DataCallback<T> wrapCallback(final String successMessage,
                                        final String failureMessage,
                                        final DataCallback<Void> callback)
  {
    return new DataCallback<T>()
    {
      @Override
      public void onSuccess(T result)
      {
        Logger.logInfo(successMessage);
        if (callback != null)
        {
          callback.onSuccess(null);
        }
      }

      @Override
      public void onError(CoreException e)
      {
        Logger.logWarning(failureMessage);
        if (callback != null)
        {
          callback.onError(e);
        }
      }
    };
  }

  /**
   * Unlike the request methods, this lets a JsonMappingException from reading the store reach the
   * caller.
   */
  @Override
  public void recoverRegistration() throws JsonMappingException
  {
    drainRequestQueue();
  }

  /**
   * Called only while draining, so each request is resent with no callback and drain off.
   */
  private void dispatchRequest(DeviceRequest request)
  {
    Log.d(LOG_TAG, "request: " + request.getRequestType().toString());

    switch (request.getRequestType())
    {
      case REGISTER:
        registerDevice((RegisterDeviceRequest) request, null, false);
        break;
      case OPT_IN:
        optIn((OptInDeviceRequest) request, null, false);
        break;
      case OPT_OUT:
        optOut((OptOutDeviceRequest) request, null, false);
        break;
      // Unknown request types are skipped, and because drainRequestQueue has already cleared the
      // store, they are not kept.
      default:
        break;
    }
  }

  public static class Builder
  {
    private Context context;
    private EngagementApi requestApi;
    private AuthenticationManager authenticationManager;
    private ApiValidator apiValidator;
    private ErrorReportSink errorNotifier;
    private DeviceRequestStore deviceRegistry;
    private PushRecoveryScheduler pushAlarmHelper;
    private EngageEventSink analyticsManager;
    private PayloadFactory userParamsProvider;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setRequestApi(EngagementApi requestApi)
    {
      this.requestApi = requestApi;
      return this;
    }

    public Builder setAuthenticationManager(AuthenticationManager authenticationManager)
    {
      this.authenticationManager = authenticationManager;
      return this;
    }

    public Builder setApiValidator(ApiValidator apiValidator)
    {
      this.apiValidator = apiValidator;
      return this;
    }

    public Builder setErrorNotifier(ErrorReportSink errorNotifier)
    {
      this.errorNotifier = errorNotifier;
      return this;
    }

    public Builder setDeviceRegistry(DeviceRequestStore deviceRegistry)
    {
      this.deviceRegistry = deviceRegistry;
      return this;
    }

    public Builder setPushAlarmHelper(PushRecoveryScheduler pushAlarmHelper)
    {
      this.pushAlarmHelper = pushAlarmHelper;
      return this;
    }

    public Builder setAnalyticsManager(EngageEventSink analyticsManager)
    {
      this.analyticsManager = analyticsManager;
      return this;
    }

    public Builder setUserParamsProvider(PayloadFactory userParamsProvider)
    {
      this.userParamsProvider = userParamsProvider;
      return this;
    }

    /**
     * All nine collaborators must be set, since the private constructor copies them without
     * further checks.
     */
    public DeviceRequestHandler build()
    {
      ValidationUtils.checkNotNull(context, "Context");
      ValidationUtils.checkNotNull(requestApi, "Request API");
      ValidationUtils.checkNotNull(authenticationManager, "Authentication Manager");
      ValidationUtils.checkNotNull(apiValidator, "API Validator");
      ValidationUtils.checkNotNull(errorNotifier, "Error Notifier");
      ValidationUtils.checkNotNull(deviceRegistry, "Device Registry");
      ValidationUtils.checkNotNull(pushAlarmHelper, "Push Alarm Helper");
      ValidationUtils.checkNotNull(analyticsManager, "Analytics Manager");
      ValidationUtils.checkNotNull(userParamsProvider, "User Params Provider");

      return new DeviceRequestHandler(this);
    }
  }
}

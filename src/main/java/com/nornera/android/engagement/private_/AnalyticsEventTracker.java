/*
 * Collects custom analytics events and hands them to a DataController whose storage, serializer
 * and HTTP requestor are all assembled from the events config at construction. trackEvent packs
 * the event name and any properties into a map. sendEvent then adds a timestamp, platform, OS
 * version, app id and advertising id on a pool thread and passes the result to the controller.
 * Failures from the database manager, the controller or the pool task are reported through
 * uncaughtException to the error notifier. scheduleFlush keeps at most one pending BackoffTask per
 * tracker.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.DataController;
import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.DatabaseManager;
import com.nornera.android.core.data.DateUtils;
import com.nornera.android.core.data.EventStore;
import com.nornera.android.core.data.HttpRequestor;
import com.nornera.android.core.data.JsonRecordSerializer;
import com.nornera.android.core.data.RequestCallback;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.RequestParams;
import com.nornera.android.core.util.BackoffTask;
import com.nornera.android.core.util.Threads;
import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link EventTracker}
 */
public class AnalyticsEventTracker implements EventTracker, Thread.UncaughtExceptionHandler
{
  private static final String tag = LogTags.buildTagForClass(AnalyticsEventTracker.class);
  private TimeProvider timeProvider;
  private AuthenticationManager authenticationManager;
  private ErrorReportSink errorNotifier;
  private EngageConfigProvider configHandler;
  DataController eventLogger;
  private PayloadFactory userParamsProvider;
  /**
   * Static, so every tracker shares one client, and the filter below is added once, when the class
   * is loaded, not once per instance.
   */
  private static final RequestCallback logFilterRegistry = new RequestCallback();
  private BackoffTask flushTask;

  private static class EngageEvent
  {
    static final String CUSTOM_PROPERTIES = "custom_properties";
    static final String EVENT_NAME = "event_name";
  }

  public static class Builder
  {
    private Context context;
    private TimeProvider timeProvider;
    private AuthenticationManager authenticationManager;
    private ErrorReportSink errorNotifier;
    private EngageConfigProvider configHandler;
    private PayloadFactory userParamsProvider;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public Builder setAuthenticationManager(AuthenticationManager authenticationManager)
    {
      this.authenticationManager = authenticationManager;
      return this;
    }

    public Builder setErrorNotifier(ErrorReportSink errorNotifier)
    {
      this.errorNotifier = errorNotifier;
      return this;
    }

    public Builder setConfigHandler(EngageConfigProvider configHandler)
    {
      this.configHandler = configHandler;
      return this;
    }

    public Builder setUserParamsProvider(PayloadFactory userParamsProvider)
    {
      this.userParamsProvider = userParamsProvider;
      return this;
    }

    /**
     * Each of the six collaborators is checked before the private constructor runs, since the
     * constructor and createEventLogger use them without null checks.
     */
    public AnalyticsEventTracker build()
    {
      ValidationUtils.checkNotNull(context, "Context");
      ValidationUtils.checkNotNull(timeProvider, "Time Provider");
      ValidationUtils.checkNotNull(authenticationManager, "Authentication Manager");
      ValidationUtils.checkNotNull(errorNotifier, "Error Notifier");
      ValidationUtils.checkNotNull(configHandler, "Config Handler");
      ValidationUtils.checkNotNull(userParamsProvider, "User Params Provider");

      return new AnalyticsEventTracker(this);
    }
  }

  static
  {
    logFilterRegistry.addFilter(EngageLogConfig.engageLogFilter);
  }

  /**
   * Receives failures from the database manager, the data controller and the event pool task, and
   * forwards them to the error notifier under this class's tag.
   */
  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    errorNotifier.notifyError(tag, ex, EngageModules.eventTrackingModule);
  }

  private AnalyticsEventTracker(Builder builder)
  {
    // AppContext must be set first because createEventLogger reads AppContext.get() for the
    // database, requestor and controller.
    AppContext.init(builder.context);
    timeProvider = builder.timeProvider;
    authenticationManager = builder.authenticationManager;
    errorNotifier = builder.errorNotifier;
    configHandler = builder.configHandler;
    userParamsProvider = builder.userParamsProvider;
    // Runs last because it reads configHandler and timeProvider, which must already be assigned.
    eventLogger = createEventLogger();
  }

  /**
   * The database name, version, row limit and file size all come from the single config returned
   * by configHandler.getEventsConfig().
   */
  private DataController createEventLogger()
  {
    DataControllerConfig eventConfig = configHandler.getEventsConfig();
    DatabaseManager manager = new DatabaseManager(AppContext.get(),
      eventConfig.getDatabaseName(),
      null,
      eventConfig.getDatabaseVersion(),
      this);
    EventStore eventStorage = new EventStore(manager,
      eventConfig.getMaxDbRows(),
      eventConfig.getMaxFileSize(),
      timeProvider);

    HttpRequestor.HttpRequestorBuilder builder = new HttpRequestor.HttpRequestorBuilder();
    builder.setContext(AppContext.get());
    builder.setClient(logFilterRegistry);
    HttpRequestor requestor = builder.build();
    JsonRecordSerializer serializer = new JsonRecordSerializer();

    DataController.DataControllerBuilder dataControllerBuilder = new DataController.DataControllerBuilder();
    dataControllerBuilder.setContext(AppContext.get());
    dataControllerBuilder.setConfig(eventConfig);
    dataControllerBuilder.setStorage(eventStorage);
    dataControllerBuilder.setSerializer(serializer);
    dataControllerBuilder.setRequestor(requestor);
    // Errors inside the controller come back to uncaughtException.
    dataControllerBuilder.setExceptionHandler(this);

    return dataControllerBuilder.build();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void scheduleFlush()
  {
    // Cancelling first means repeated calls leave only the newest task pending: after two calls,
    // the first task is cancelled before the second is scheduled.
    if (flushTask != null)
    {
      flushTask.cancel();
    }
    // When the module isn't initialized nothing new is scheduled, but any earlier task has already
    // been cancelled.
    if (!EngageModules.eventTrackingModule.isInitialized())
    {
      return;
    }
    flushTask = new BackoffTask()
    {
      @Override
      protected void doWork()
      {
        // Re-checked because the module's state may change between scheduling and running.
        if (EngageModules.eventTrackingModule.isInitialized())
        {
          eventLogger.setEnabled(true);
        }
      }

      @Override
      protected void onError(Throwable e)
      {
        errorNotifier.notifyError(tag, e, EngageModules.eventTrackingModule);
      }
    };
    flushTask.scheduleRetry(tag);
  }

  @Override
  public void trackEvent(String eventName, Map<String, String> customProperties)
  {
    Map<String, Serializable> eventMap = new HashMap<>();
    eventMap.put(EngageEvent.EVENT_NAME, eventName);
    // Null or empty properties leave the key out, so trackEvent("open", null) yields only
    // {event_name=open}; otherwise the properties are copied into a HashMap, which satisfies the
    // Serializable value type.
    if (customProperties != null && customProperties.size() != 0)
    {
      eventMap.put(EngageEvent.CUSTOM_PROPERTIES, new HashMap<>(customProperties));
    }
    sendEvent(eventMap);
  }

  private void sendEvent(final Map<String, Serializable> eventMap)
  {
    Threads.runInPool(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          final RequestParams params = userParamsProvider.createPayload();
          Map<String, Serializable> eventMapTemp = new HashMap<>();

          //Let each event know its own timestamp
          eventMapTemp.put("sdt", DateUtils.formatIso8601(new Date(timeProvider.getTime())));
          //Add some device info

          eventMapTemp.put("os", params.getPlatform());
          eventMapTemp.put("os_version", params.getOsVersion());
          eventMapTemp.put("app_id", authenticationManager.getAuthenticationId().getAppId());
          eventMapTemp.put("mad_id", params.getAdvertisingId());

          // The event's own entries are added last, so they replace any device field with the same
          // key.
          eventMapTemp.putAll(eventMap);
          //Add a new event
          eventLogger.addEvent(0, eventMapTemp);
        }
        catch (Throwable e)
        {
          // Catching Throwable keeps failures from escaping the pool thread and sends them to the
          // error notifier.
          uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}

/*
 * Records engagement analytics events. Each track method builds a map tagged with an event_type
 * and hands it to sendEvent. On a pool thread, sendEvent prefixes common device, app and time
 * fields and adds the result to a DataController queue backed by a local EventStore and an
 * HttpRequestor. The queue is built once in the constructor from the analytics
 * DataControllerConfig; start enables it later through a BackoffTask, and stop or any failure
 * while enqueuing disables it. Events are dropped while engagementAnalyticsModule reports
 * uninitialized, and request metrics and storage results are fed back in as events of their own.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.DataController;
import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.DatabaseManager;
import com.nornera.android.core.data.DateUtils;
import com.nornera.android.core.data.ErrorListener;
import com.nornera.android.core.data.EventStore;
import com.nornera.android.core.data.HttpRequestor;
import com.nornera.android.core.data.JsonRecordSerializer;
import com.nornera.android.core.data.RequestCallback;
import com.nornera.android.core.data.RequestMetrics;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.RequestStatsMapper;
import com.nornera.android.core.data.StorageInfo;
import com.nornera.android.core.data.StorageStatsMapper;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.profile.RequestParams;
import com.nornera.android.core.util.BackoffTask;
import com.nornera.android.core.util.Threads;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EngageAnalyticsTracker
    implements EngageEventSink, Thread.UncaughtExceptionHandler {

  private static final String logTag = LogTags.buildTagForClass(EngageAnalyticsTracker.class);

  /**
   * Shared by every tracker instance; the static block below adds the engage log filter once, when
   * the class loads.
   */
  private static final RequestCallback eventDispatcher = new RequestCallback();

  static {
    eventDispatcher.addFilter(EngageLogConfig.engageLogFilter);
  }

  private ErrorReportSink errorReporter;
  private TimeProvider timeProvider;
  private PayloadFactory analyticsFactory;
  private EngageConfigProvider configProvider;
  private RequestSigner store;
  private final ErrorListener errorHandler;

  public BackoffTask scheduledJob;

  /**
   * Built in the constructor and never replaced here; start and stop only toggle whether it is
   * enabled.
   */
  DataController eventQueue;

  private EngageAnalyticsTracker(EngageAnalyticsTrackerBuilder builder) {
    // Must run before createEventQueue, which reads AppContext.get() for the database manager, the
    // requestor and the controller.
    AppContext.init(builder.context); //set the context
    errorReporter = builder.errorReporter;
    timeProvider = builder.timeProvider;
    analyticsFactory = builder.analyticsFactory;
    configProvider = builder.configProvider;

    this.store = builder.store;
    // Assigned before createEventQueue because the HttpRequestor is given errorHandler.
    // configProvider must also be set by then, or getAnalyticsConfig throws a
    // NullPointerException.
    this.errorHandler = new ModuleErrorHandler(errorReporter, EngageModules.engagementAnalyticsModule, logTag);
    this.eventQueue = createEventQueue();
  }

  private DataController createEventQueue() {
    DataControllerConfig config = configProvider.getAnalyticsConfig();
    DatabaseManager databaseManager = new DatabaseManager(AppContext.get(),
        config.getDatabaseName(),
        null, config.getDatabaseVersion(), this);

    // Build EventStore
    EventStore eventStore =
        new EventStore(databaseManager, config.getMaxDbRows(), config.getMaxFileSize(), timeProvider, createRequestListener());


    // Build HttpRequestor
    HttpRequestor httpRequestor =
        new HttpRequestor.HttpRequestorBuilder().setContext(AppContext.get()).setClient(eventDispatcher)
            .setSigner(store)
            .setErrorListener(errorHandler)
            .setListener(this)
            .build();

    // Build DataController
    DataController.DataControllerBuilder builder =
        new DataController.DataControllerBuilder().setContext(AppContext.get()).setConfig(config)
            .setStorage(eventStore)
            .setSerializer(new JsonRecordSerializer())
            .setRequestor(httpRequestor).setExceptionHandler(this);

    // The controller's exception handler is this tracker, so its failures reach uncaughtException,
    // which reports them and disables the queue.
    return builder.build();
  }

  /**
   * Turns each storage result the EventStore reports into a storage_operation_event, which is
   * itself enqueued through sendEvent.
   */
  private EventStore.ResultCallback createRequestListener(){
    return new EventStore.ResultCallback() {
      @Override
      public void onResult(StorageInfo info) {
        trackStorageOperation(info);
      }
    };
  }


  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Reports the failure against the analytics module, then stop disables the queue; tracking
    // resumes only after another start.
    errorReporter.notifyError(logTag, ex, EngageModules.engagementAnalyticsModule);
    stop();
  }


  /* Engage Event Tracking */

  @Override
  public synchronized void start() {
    // Cancelling any earlier job first keeps repeated starts from leaving two jobs that both
    // enable the queue.
    if (scheduledJob != null) {
      scheduledJob.cancel();
    }

    // When the module is not ready, start exits after the cancel, leaving no job and recording no
    // general data event.
    if (!EngageModules.engagementAnalyticsModule.isInitialized()) {
      return;
    }

    // Collect general device information to be sent as a data event
    trackGeneralData();

    // Schedule a job that enables the event queue
    scheduledJob = new BackoffTask() {
      @Override
      protected void doWork() {
        // Re-checks initialization when the job runs, because the module state may differ between
        // start and the scheduled run.
        if (EngageModules.engagementAnalyticsModule.isInitialized()) {
          eventQueue.setEnabled(true);
        }
      }

      @Override
      protected void onError(Throwable ex) {
        errorReporter.notifyError(logTag, ex, EngageModules.engagementAnalyticsModule);
      }
    };
    // The queue is enabled only when this job's doWork runs, not by start directly.
    scheduledJob.scheduleRetry(logTag);
  }

  /**
   * Disables the queue only if start has created a job at least once; a tracker that never passed
   * the initialization check is left as it is.
   */
  public void stop() {
    if (scheduledJob != null) {
      eventQueue.setEnabled(false);
      scheduledJob.cancel();
    }
  }

  /* General data events */
  void trackGeneralData() {
    // Device fields are written into the event by the EngagementDeviceInfo payload, with each put
    // method adding its own keys.
    Map<String, Serializable> event = new HashMap<String, Serializable>();

    // Event type
    event.put("event_type", "general_data_event");

    // Get information about device
    EngagementDeviceInfo factory = analyticsFactory.createPayload();

    factory.putOsVersion(event);
    factory.putModelInfo(event);
    factory.putDeviceName(event);
    factory.putOperatorLists(event);
    factory.putConnectionInfo(event);

    // Send event
    sendEvent(event);
  }

  /* Data Events from Requests */
  void trackRequestPerformed(RequestMetrics requestStats) {
    Map<String, Serializable> event = new HashMap<String, Serializable>();

    // Event type
    event.put("event_type", "request_performed_event");

    // Mapped statistics are added after event_type, so a mapped key with the same name would
    // replace it.
    event.putAll(RequestStatsMapper.toMap(requestStats));

    sendEvent(event);
  }

  /* Data Event from Storage Operation */
  void trackStorageOperation(StorageInfo storageStats) {
    Map<String, Serializable> event = new HashMap<String, Serializable>();

    // Event type
    event.put("event_type", "storage_operation_event");

    event.putAll(StorageStatsMapper.toMap(storageStats));

    sendEvent(event);
  }

  @Override
  public void initialize(Context context, RequestMetrics requestStats){
    // Each RequestMetrics delivered to this listener callback is recorded as a
    // request_performed_event.
    trackRequestPerformed(requestStats);
  }

  /* Registered Device */
  @Override
  public void trackDeviceRegistered(String pushProvider) {
    Map<String, Serializable> event = new HashMap<String, Serializable>();

    // Event type
    event.put("event_type", "device_registered_event");

    // Push_provider
    event.put("push_provider", pushProvider);

    sendEvent(event);
  }

  /* Resource Request */
  @Override
  public void trackResourceRequest(long duration) {
    Map<String, Serializable> event = new HashMap<String, Serializable>();

    // Event type
    event.put("event_type", "resource_request_event");

    // Load duration
    event.put("load_duration", duration);

    sendEvent(event);
  }

  /* Received Push Notification */
  @Override
  public void trackReceived(RemoteMessage remoteMessage) {
    // The received, presented and clicked methods all go through trackPushNotification and differ
    // only in the state string.
    trackPushNotification("received", remoteMessage);
  }

  /* Displayed Push Notification */
  @Override
  public void trackPresented(RemoteMessage remoteMessage) {
    trackPushNotification("presented", remoteMessage);
  }

  /* Clicked Push Notification */
  @Override
  public void trackClicked(RemoteMessage remoteMessage) {
    trackPushNotification("clicked", remoteMessage);
  }

  /* Scheduler event */
  @Override
  public void trackSchedulerTriggered(String actionTriggered, long hour) {
    // The hour is stored as DateUtils.formatHour text rather than as the raw long.
    Map<String, Serializable> event = new HashMap<String, Serializable>();

    // Event type
    event.put("event_type", "scheduler_triggered_event");

    // Action triggered
    event.put("action_triggered", actionTriggered);

    // Triggering hour
    event.put("triggering_hour", DateUtils.formatHour(hour));

    sendEvent(event);
  }

  /* Send Push Notification Event */
  void trackPushNotification(String state, RemoteMessage remoteMessage) {

    // Content is copied into a HashMap because event values must be Serializable, and HashMap is,
    // whatever map type the mapper returns.
    Map<String, Serializable> event = new HashMap<String, Serializable>();
    event.put("event_type", "push_notification_event");
    event.put("state", state);

    // Copy the message content into a serializable map
    HashMap<String, Serializable> remoteMessageContentMap = new HashMap<String, Serializable>(
        NotificationContentMaps.NotificationContentMapper.toMap(remoteMessage.getContent()));

    // Include it as a 'content' object with key/value pairs
    event.put("content", remoteMessageContentMap);

    sendEvent(event);
  }

  private void sendEvent(final Map<String, Serializable> event) {
    // Checked on the caller's thread, so events tracked before the module is initialized are
    // dropped, not buffered.
    if (!EngageModules.engagementAnalyticsModule.isInitialized()) {
      return;
    }

    Threads.runInPool(new Runnable() {
      @Override
      public void run() {
        try {
          // Timestamp, app id and device fields are read on the pool thread, so they reflect when
          // the task runs rather than when the event was tracked.
          String appId = EngagementServiceLocator.getStorage().getAuthenticationId().getAppId();
          RequestParams factory = analyticsFactory.createPayload();
          long timestamp = timeProvider.getTime();

          // Build the event
          Map<String, Serializable> preamble = new HashMap<String, Serializable>();
          // Common fields go in first and the event's own entries are merged over them, so on a
          // shared key the event's value wins.
          preamble.put("type", "sdk_engage_analytics");
          preamble.put("sdt", DateUtils.formatIso8601(new Date(timestamp)));
          preamble.put("event_timestamp", timestamp);
          preamble.put("event_time_zone", timeProvider.getTimeZoneId());
          preamble.put("app_session_id", SessionUuid.uuid);
          preamble.put("mad_id", factory.getAdvertisingId());
          preamble.put("app_id", appId);
          preamble.put("ilm_id", factory.getLocale());
          preamble.put("os", factory.getPlatform());
          preamble.put("app_package_name", factory.getPackageName());
          preamble.put("sdk_code_version", factory.getSdkVersionCode());

          // Put the actual event data
          preamble.putAll(event);

          // Enqueue the event
          eventQueue.addEvent(0, preamble);
        } catch (Throwable t) {
          // Any failure while building or enqueuing reports the error and stops the tracker, which
          // disables the queue for later events.
          uncaughtException(Thread.currentThread(), t);
        }
      }
    });
  }

  /**
   * The builder does no validation. configProvider must be set before build, because the
   * constructor calls it while building the queue; the other fields are only stored.
   */
  public static class EngageAnalyticsTrackerBuilder {
    private Context context;
    private ErrorReportSink errorReporter;
    private TimeProvider timeProvider;
    private PayloadFactory analyticsFactory;
    private EngageConfigProvider configProvider;
    private RequestSigner store;

    public EngageAnalyticsTrackerBuilder setContext(Context context) {
      this.context = context;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setErrorReporter(ErrorReportSink errorReporter) {
      this.errorReporter = errorReporter;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setTimeProvider(TimeProvider timeProvider) {
      this.timeProvider = timeProvider;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setAnalyticsFactory(PayloadFactory analyticsFactory) {
      this.analyticsFactory = analyticsFactory;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setConfigProvider(EngageConfigProvider configProvider) {
      this.configProvider = configProvider;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setStore(RequestSigner store) {
      this.store = store;
      return this;
    }

    public EngageAnalyticsTracker build() {
      return new EngageAnalyticsTracker(this);
    }
  }

}

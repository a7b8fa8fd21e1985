/*
 * Builds the engagement object graph once, from the Android context and the core
 * ComponentProvider, and exposes the results through the EngagementComponent getters. Core
 * services are pulled first and shared into the engagement objects: the error sink, density
 * provider, time provider, request signer and task scheduler. Construction runs bottom-up. Storage
 * feeds the config handler, which feeds the analytics tracker. The analytics tracker feeds the API
 * client, which feeds the push controller and the image loader, and these two feed the push
 * handler. One PayloadFactory and one ErrorReportSink are passed to many of these objects.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.data.ComponentProvider;
import com.nornera.android.core.data.ConnectivityChecker;
import com.nornera.android.core.data.DateUtils;
import com.nornera.android.core.data.RequestSigner;
import com.nornera.android.core.data.TaskScheduler;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.util.DensityProvider;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.InLocoEngagementReceiver;

public final class EngagementComponentImpl implements EngagementComponent {

    private final ComponentProvider core;
    private final AuthenticationManager storage;
    private final ApiValidator sessions;
    private final EngageConfigProvider errorNotifier;
    private final PushController pushController;
    private final PushHandler pushHandler;
    private final DeviceRequestStore resourceLoader;
    private final EngageEventSink analyticsManager;
    private final EventTracker engagementTracker;
    private final EngagementApi requests;

    public EngagementComponentImpl(Context context, InLocoEngagementOptions options, ComponentProvider core) {
        this.core = core;
        // Each local is typed by the service it holds, so read the type rather than the core
        // getter's name.
        final ErrorReportSink store = core.getEventStore();
        final DensityProvider densityProvider = core.getDeviceInfo();
        final TimeProvider time = core.getCacheStore();
        final RequestSigner config = core.getSettings();
        final TaskScheduler scheduler = core.getSessionStore();

        // This single PayloadFactory, built from time and density, is shared by the config
        // handler, both trackers and the push controller.
        final PayloadFactory analytics = new PayloadFactory(context, time, densityProvider);
        sessions = new DefaultApiValidator();
        final EngageSdkConfig sdkConfig = new EngageSdkConfig(context);
        final DateUtils dateUtils = new DateUtils();

        final ConnectivityChecker connectivityChecker = new ConnectivityChecker(context);
        // The helper is given InLocoEngagementReceiver.class, the receiver whose Handler processes
        // the notification-click action.
        final NotificationClickHelper intentFactory = new NotificationClickHelper(InLocoEngagementReceiver.class);
        final NotificationPresenter notificationPresenter = new NotificationPresenter(context, intentFactory);
        // Only the push controller receives this scheduler. The recovery alarms that reach
        // InLocoEngagementReceiver can therefore be set from the controller and from none of the
        // other objects built here.
        final PushRecoveryScheduler pushAlarmHelper = new PushRecoveryScheduler(context, scheduler);

        storage = new DefaultAuthenticationManager(context);
        resourceLoader = new PreferencesDeviceRequestStore(context);

        // Takes storage, built just above. Every later builder that takes errorNotifier depends on
        // this order, and Java's definite-assignment rules for these final fields and locals
        // enforce it.
        errorNotifier = new EngagementConfigHandler(context, storage, sdkConfig, store, analytics, config);

        analyticsManager = new EngageAnalyticsTracker.EngageAnalyticsTrackerBuilder()
                .setContext(context)
                .setErrorReporter(store)
                .setTimeProvider(time)
                .setAnalyticsFactory(analytics)
                .setConfigProvider(errorNotifier)
                .setStore(config)
                .build();

        engagementTracker = new AnalyticsEventTracker.Builder()
                .setContext(context)
                .setTimeProvider(time)
                .setAuthenticationManager(storage)
                .setErrorNotifier(store)
                .setConfigHandler(errorNotifier)
                .setUserParamsProvider(analytics)
                .build();

        // The API client takes analyticsManager, so it must come after it. The push controller,
        // the image loader and the push handler then share this one client.
        requests = new EngagementApiClient(context, analyticsManager, connectivityChecker, dateUtils, config, store);

        pushController = new DeviceRequestHandler.Builder()
                .setContext(context)
                .setRequestApi(requests)
                .setApiValidator(sessions)
                .setErrorNotifier(store)
                .setAuthenticationManager(storage)
                .setDeviceRegistry(resourceLoader)
                .setAnalyticsManager(analyticsManager)
                .setPushAlarmHelper(pushAlarmHelper)
                .setUserParamsProvider(analytics)
                .build();

        final NotificationImageLoader resources = new NotificationImageLoader(requests, analyticsManager);

        // Built last because it needs pushController and the image loader; every argument is
        // constructed above, so its builder's null checks pass.
        pushHandler = new NotificationPushHandler.Builder()
                .withPresenter(notificationPresenter)
                .withResourcesLoader(resources)
                .withController(pushController)
                .withErrorNotifier(store)
                .withRequests(requests)
                .withAnalytics(analyticsManager)
                .build();
    }

    @Override
    public ComponentProvider getCore() {
        return this.core;
    }

    @Override
    public AuthenticationManager getStorage() {
        return this.storage;
    }

    @Override
    public ApiValidator getSessions() {
        return this.sessions;
    }

    @Override
    public EngageConfigProvider getErrorNotifier() {
        return this.errorNotifier;
    }

    @Override
    public PushController getPushController() {
        return this.pushController;
    }

    @Override
    public PushHandler getPushHandler() {
        return this.pushHandler;
    }

    @Override
    public DeviceRequestStore getResourceLoader() {
        return this.resourceLoader;
    }

    @Override
    public EngageEventSink getAnalyticsManager() {
        return this.analyticsManager;
    }

    @Override
    public EventTracker getEngagementTracker() {
        return engagementTracker;
    }

}

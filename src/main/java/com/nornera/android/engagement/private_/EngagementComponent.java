/*
 * Lists the services one engagement component exposes; EngagementComponentImpl builds them and
 * EngagementServiceLocator reads them. Each getter's return type, not its name, tells what it
 * hands back.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.Component;
import com.nornera.android.core.data.ComponentProvider;

/**
 * For internal use only
 */
public interface EngagementComponent extends Component {

    ComponentProvider getCore();

    AuthenticationManager getStorage();

    ApiValidator getSessions();

    EngageConfigProvider getErrorNotifier();

    PushController getPushController();

    PushHandler getPushHandler();

    DeviceRequestStore getResourceLoader();

    EngageEventSink getAnalyticsManager();

    EventTracker getEngagementTracker();

}

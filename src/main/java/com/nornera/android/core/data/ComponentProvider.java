package com.nornera.android.core.data;

import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.profile.UserSegmentStore;
import com.nornera.android.core.util.DensityProvider;

/**
 * Gives access to the shared SDK services; getter names do not match the returned types, so go by
 * the types.
 */
public interface ComponentProvider extends Component
{

  ErrorReportSink getEventStore();

  PermissionRequester getNetworkStore();

  UserSegmentStore getSecurityStore();

  TimeProvider getCacheStore();

  TaskScheduler getSessionStore();

  DensityProvider getDeviceInfo();

  RequestSigner getSettings();
}

package com.nornera.android.core.data;

import com.nornera.android.core.log.ErrorLogger;
import com.nornera.android.core.data.NetworkClient;
import com.nornera.android.core.profile.UserSegmentStore;
import com.nornera.android.core.util.DensityProvider;

/**
 * Gives access to the shared SDK services; getter names do not match the returned types, so go by
 * the types.
 */
public interface ComponentProvider extends Component
{

  ErrorLogger getEventStore();

  NetworkClient getNetworkStore();

  UserSegmentStore getSecurityStore();

  TimeProvider getCacheStore();

  TaskScheduler getSessionStore();

  DensityProvider getDeviceInfo();

  RequestSigner getSettings();
}

package com.nornera.android.core.data;

import android.content.Context;

import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.profile.PersistentUserSegmentStore;
import com.nornera.android.core.profile.UserSegmentStore;
import com.nornera.android.core.util.DensityProvider;
import com.nornera.android.core.util.DisplayDensityProvider;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.MemoryCache;
import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds and owns one instance of each core service, wired to one another.
 */
public class CoreComponents implements ComponentProvider
{

  private final ErrorReportSink eventStore;
  private final PermissionRequester networkStore;
  private final UserSegmentStore securityStore;
  private final TimeProvider cacheStore;
  private final TaskScheduler sessionStore;
  private final DensityProvider deviceInfo;
  private final RequestSigner settings;

  @Override
  public ErrorReportSink getEventStore()
  {
    return eventStore;
  }

  @Override
  public PermissionRequester getNetworkStore()
  {
    return networkStore;
  }

  @Override
  public UserSegmentStore getSecurityStore()
  {
    return securityStore;
  }

  @Override
  public TimeProvider getCacheStore()
  {
    return cacheStore;
  }

  @Override
  public TaskScheduler getSessionStore()
  {
    return sessionStore;
  }

  @Override
  public DensityProvider getDeviceInfo()
  {
    return deviceInfo;
  }

  @Override
  public RequestSigner getSettings()
  {
    return settings;
  }

  /**
   * Order matters: the time provider is built first because the signer and the error logger depend
   * on it, and the network client needs the finished logger.
   */
  private CoreComponents(Builder builder)
  {
    this.cacheStore = new SystemTimeProvider(builder.context);
    this.settings = new HmacRequestSigner(cacheStore);

    ErrorReporter data =
        new ErrorReporter(builder.context, builder.config, cacheStore);
    // Extras are copied into the logger before it is shared with the network client.
    for (Map.Entry<String, Serializable> extra : builder.extras.entrySet())
    {
      data.putExtra(extra.getKey(), extra.getValue());
    }
    this.eventStore = data;
    this.networkStore =
        new PermissionsManager(eventStore, builder.platformInfo);
    this.securityStore = new PersistentUserSegmentStore(builder.context);
    this.sessionStore = new AlarmTaskScheduler(builder.context, new EmptyHolder(), new AlarmScheduler(builder.context));
    // The cache is constructed but no reference is kept.
    new MemoryCache(builder.context);
    this.deviceInfo = new DisplayDensityProvider(builder.context);
  }

  public static class Builder
  {
    Context context;

    DataControllerConfig config;

    FragmentFactory platformInfo;

    Map<String, Serializable> extras;

    public Builder setConfig(DataControllerConfig config)
    {
      this.config = config;
      return this;
    }

    public Builder setExtras(Map<String, Serializable> extras)
    {
      this.extras = extras;
      return this;
    }

    public Builder setPlatformInfo(FragmentFactory platformInfos)
    {
      this.platformInfo = platformInfos;
      return this;
    }

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    /**
     * Context and config are required; a missing map of extras becomes an empty map, so the
     * constructor can iterate without a null check.
     */
    public CoreComponents build()
    {
      ValidationUtils.checkNotNull(config, "Error Config");
      ValidationUtils.checkNotNull((Object) context, "Context");
      if (extras == null)
      {
        extras = new HashMap<String, Serializable>();
      }
      return new CoreComponents(this);
    }
  }
}

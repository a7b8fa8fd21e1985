package com.nornera.android.core.data;

import com.nornera.android.core.log.LogTags;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide registry of components by key; the first registration of a key wins.
 */
public class DependencyProvider
{
  private static final String TAG = LogTags.buildTagForClass(DependencyProvider.class);

  private static AtomicReference<DependencyProvider> instance =
      new AtomicReference<DependencyProvider>();

  private HashMap<String, Component> services;

  private DependencyProvider()
  {
    services = new HashMap<String, Component>();
  }

  private static DependencyProvider getInstance()
  {
    DependencyProvider ins = instance.get();

    if (ins == null)
    {
      // compareAndSet means that if threads race, only one instance is kept and every caller reads
      // back the same one.
      instance.compareAndSet(null, new DependencyProvider());
      ins = instance.get();
    }

    return ins;
  }

  private synchronized void put(String key, Component service)
  {
    // Re-registering a key keeps the old service and only logs.
    if (!services.containsKey(key))
    {
      services.put(key, service);
    }
    else
    {
        LogTags.logInfo(TAG,
            "DependencyProvider already contains a service for key " + key);
    }
  }

  public static void register(String key, Component service)
  {
    DependencyProvider provider = getInstance();
    provider.put(key, service);
  }

  /**
   * The cast is unchecked, so a wrong type T fails at the caller's assignment, not here; an
   * unknown key returns null.
   */
  public synchronized static <T extends Component> T resolve(String key)
  {
    return (T) getInstance().lookup(key);
  }

  @SuppressWarnings("unchecked") private synchronized <T extends Component> T lookup(String key)
  {
    try
    {
      return (T) services.get(key);
    }
    catch (NullPointerException | ClassCastException npe)
    {
      LogTags.logError(TAG, npe.getMessage(), npe);
      return null;
    }
    }


}

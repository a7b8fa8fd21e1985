/*
 * Abstract persistable setting that holds one app id string. The one-argument constructor loads
 * the id through restore, and the two-argument constructor sets it and saves at once. setAppId
 * ignores null and saves on any other value. The factory returns an anonymous subclass whose
 * getUniqueName is the given app id, while its stored id comes from restore.
 */
package com.nornera.android.core.data;

import android.content.Context;

public abstract class AppIdSetting extends PersistableModel
{

  private static final long serialVersionUid = 7471505250361787152L;
  private static final int schemaVersion = 0;

  @JsonModel.JsonField(key = "app_id")
  private String appId;

  public AppIdSetting(Context context)
  {
    super(schemaVersion);
    restore(context);
  }

  public AppIdSetting(Context context, String appId)
  {
    super(schemaVersion);
    this.appId = appId;
    save(context);
  }

  /**
   * The schema upgrade and downgrade hooks take no action.
   */
  @Override
  protected void onDowngrade(int oldSchema, String data)
  {

  }

  @Override
  protected void onUpgrade(int oldSchema, String data)
  {

  }

  @Override
  public boolean clear(Context context)
  {
    return super.clear(context);
  }

  @Override
  public synchronized boolean restore(Context context)
  {
    return super.restore(context);
  }

  public String getAppId()
  {
    return appId;
  }

  public void setAppId(Context context, String appId)
  {
    if (appId != null)
    {
      this.appId = appId;
      save(context);
    }
  }

  public static final class AppIdSettingFactory
  {

    public static AppIdSetting create(final Context context, final String appId)
    {
      return new AppIdSetting(context)
      {
        @Override
        public String getUniqueName()
        {
          return appId;
        }
      };
    }
  }
}

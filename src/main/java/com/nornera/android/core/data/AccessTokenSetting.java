/*
 * Abstract PersistableModel subclass that holds one access-token string, annotated with the JSON
 * key "access_token" and exposed read-only; clear and restore only call the superclass, restore
 * under this object's lock.
 */
package com.nornera.android.core.data;

import android.content.Context;

import com.nornera.android.core.log.LogTags;

public abstract class AccessTokenSetting extends PersistableModel
{

  static
  {
    LogTags.buildTagForClass(AccessTokenSetting.class);
  }


  @JsonModel.JsonField(key = "access_token")
  private String accessToken;

  protected AccessTokenSetting()
  {
    // Passes 0, the same value AppIdSetting passes to this constructor as its schema version.
    super(0);
  }

  @Override
  public boolean clear(Context context)
  {
    return super.clear(context);
  }

  public String getAccessToken()
  {
    return accessToken;
  }

  @Override
  public synchronized boolean restore(Context context)
  {
    return super.restore(context);
  }
}

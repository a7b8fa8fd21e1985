/*
 * Keeps one AppIdSetting, loaded at construction under a fixed storage key, and writes new app ids
 * through it.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.AppIdSetting;

public class DefaultAuthenticationManager implements AuthenticationManager
{
  private AppIdSetting authenticationId;

  public DefaultAuthenticationManager(Context context)
  {
    // Must run before loadAuthenticationId, which reads AppContext.get().
    AppContext.init(context);
    loadAuthenticationId();
  }

  @Override
  public void saveAuthenticationId(String appId)
  {
    authenticationId.setAppId(AppContext.get(), appId);
  }

  /**
   * Replaces the held instance on each call, so getAuthenticationId returns the most recently
   * loaded one.
   */
  public AppIdSetting loadAuthenticationId()
  {
    authenticationId = AppIdSetting.AppIdSettingFactory.create(AppContext.get(), "EngagementAuthenticationId");
    return authenticationId;
  }

  @Override
  public AppIdSetting getAuthenticationId()
  {
    return authenticationId;
  }
}

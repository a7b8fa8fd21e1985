/*
 * Stores and returns the app id used to authenticate requests.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.AppIdSetting;

public interface AuthenticationManager
{
  void saveAuthenticationId(String authenticationId);

  AppIdSetting getAuthenticationId();
}

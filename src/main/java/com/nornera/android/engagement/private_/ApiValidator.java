/*
 * Checks that device requests depend on: core initialization, a usable app id and presence of the
 * location SDK.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.AppIdSetting;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.NamedStorage;

public interface ApiValidator
{
  void init();

  void checkAuthenticationId(AppIdSetting authenticationId) throws NamedStorage;

  void checkLocationSdk() throws CoreException;

  boolean isLocationSdkAvailable();
}

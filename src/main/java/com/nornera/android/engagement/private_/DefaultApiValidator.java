/*
 * Implements ApiValidator by delegating to ValidationUtils and to the cached LocationSdkChecker
 * result.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.AppIdSetting;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.NamedStorage;
import com.nornera.android.core.util.ValidationUtils;

public class DefaultApiValidator implements ApiValidator
{
  @Override
  public void init()
  {
    ValidationUtils.checkInitialized();
  }

  @Override
  public void checkLocationSdk() throws CoreException
  {
    // Throws instead of returning false, so callers such as the device request methods stop in
    // their catch block before any request is built.
    if (!LocationSdkChecker.isLocationSdkAvailable())
    {
      throw new CoreException("Missing com.nornera.android:android-sdk-location");
    }
  }

  @Override
  public boolean isLocationSdkAvailable()
  {
    return LocationSdkChecker.isLocationSdkAvailable();
  }

  @Override
  public void checkAuthenticationId(AppIdSetting authenticationId) throws NamedStorage
  {
    ValidationUtils.requireAppId(authenticationId);
  }
}

/*
 * Checks once whether the location SDK class is available and caches the answer. A null Boolean
 * means not yet checked, synchronized keeps the check to a single run, and any exception counts as
 * unavailable.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.util.ClassAvailability;

public class LocationSdkChecker
{
  private static Boolean locationSdkAvailable;
  private static final String INLOCO = "com.nornera.android.location.InLocoPrivate";

  static synchronized boolean isLocationSdkAvailable()
  {
    if (locationSdkAvailable == null)
    {
      try
      {
        locationSdkAvailable = ClassAvailability.isAvailable(INLOCO);
      }
      catch (Exception e)
      {
        locationSdkAvailable = false;
      }
    }
    return locationSdkAvailable;
  }
}

/*
 * Thin static wrappers over ValidationUtils. prepare and bootstrap forward to its manifest and
 * library checks. Each boolean query answers from the permissions granted to the context or from
 * the app id held in SDK storage.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.util.ValidationUtils;

/**
 * The location SDK's checks of its host: manifest permissions and libraries at start, credentials
 * and the permissions each Wi-Fi operation needs.
 */
public final class SdkBootstrap
{
    private SdkBootstrap()
    {
    }

    public static void prepare(Context context)
    {
        ValidationUtils.checkPermissions(context);
    }

    public static void bootstrap()
    {
        ValidationUtils.checkSupportLibrary();
    }

    public static boolean hasCredentials(Context context)
    {
        // Credentials here mean an app id in the storage that SdkStorageHolder returns for the
        // context.
        return ValidationUtils.hasAppId(SdkStorageHolder.getStorage(context));
    }

    public static boolean canReadScanResults(Context context)
    {
        // Either location permission is enough to read scan results, so false means neither is
        // granted.
        return ValidationUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || ValidationUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean canStartWifiScan(Context context)
    {
        return ValidationUtils.hasPermission(context, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public static boolean hasWifiStatePermission(Context context)
    {
        return ValidationUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }
}

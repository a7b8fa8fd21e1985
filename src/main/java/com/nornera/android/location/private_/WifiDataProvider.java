/*
 * Wraps the platform WifiManager behind ConnectionInfoProvider and gates each call on permissions
 * and platform version. The manager is obtained only if the Wi-Fi state permission is held at
 * construction; when it is null, methods return null or false instead of throwing. Scan results
 * are readable when the version or read condition holds and Wi-Fi is on or always-available
 * scanning is enabled. Starting a scan additionally requires SdkBootstrap.canStartWifiScan.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.ValidationUtils;

import java.util.List;

public class WifiDataProvider implements ConnectionInfoProvider
{

    private static final String TAG = LogTags.buildTagForClass(WifiDataProvider.class);

    /**
     * Null when permission was missing at construction; it is not fetched again later.
     */
    private WifiManager wifiManager;

    public WifiDataProvider(Context context)
    {
        AppContext.init(context);
        if (hasWifiPermission())
        {
            // Uses the application context, so the manager does not hold the caller's context.
            wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        }
    }

    private boolean isScanningAvailable()
    {
        // Example: on API 23 or later without canReadScanResults this is false whatever the Wi-Fi
        // state. Below 23 it is true when Wi-Fi is on or background scanning is allowed.
        return (ValidationUtils.isBelowApi23() || SdkBootstrap.canReadScanResults(AppContext.get())) && (isWifiEnabled() || isScanAlwaysAvailable());
    }

    private boolean canAccessScanResults()
    {
        return isScanningAvailable() && SdkBootstrap.canStartWifiScan(AppContext.get());
    }

    @SuppressLint("HardwareIds")
    @Override
    public WifiConnectionInfo getConnectionInfo()
    {
        // Permission is checked again on each call, since it can change after construction.
        if (!hasWifiPermission() || wifiManager == null)
        {
            return null;
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null
            ? new WifiConnectionInfo(info.getBSSID(), info.getMacAddress(), info.getLinkSpeed())
            : null;
    }

    @Override
    public List<ScanResult> getScanResults()
    {
        // Returns null, not an empty list, when scanning is unavailable.
        if (wifiManager != null && isScanningAvailable())
        {
            return wifiManager.getScanResults();
        }
        return null;
    }

    @Override
    public boolean isWifiManagerAvailable()
    {
        return wifiManager != null;
    }

    @Override
    public boolean isWifiEnabled()
    {
        return wifiManager != null && hasWifiPermission() && wifiManager.isWifiEnabled();
    }

    @Override
    public boolean isScanAlwaysAvailable()
    {
        // isScanAlwaysAvailable exists from API 18, so the version check comes before the call.
        return wifiManager != null && hasWifiPermission() && ValidationUtils.isAtLeastApi18() && wifiManager.isScanAlwaysAvailable();
    }

    @Override
    public boolean startScan()
    {
        try
        {
            if (wifiManager != null && canAccessScanResults())
            {
                return wifiManager.startScan();
            }
        }
        catch (NullPointerException e)
        {
            // reported as a scan that did not start
        }
        // Also the result when the checks fail or a NullPointerException was caught.
        return false;
    }

    @Override
    public boolean hasWifiPermission()
    {
        return SdkBootstrap.hasWifiStatePermission(AppContext.get());
    }
}

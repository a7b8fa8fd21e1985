package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * The device's Wi-Fi: connection, scan results and what the app may do with them.
 */
public interface ConnectionInfoProvider
{
    WifiConnectionInfo getConnectionInfo();

    List<ScanResult> getScanResults();

    boolean isWifiManagerAvailable();

    boolean isWifiEnabled();

    boolean isScanAlwaysAvailable();

    boolean startScan();

    boolean hasWifiPermission();
}

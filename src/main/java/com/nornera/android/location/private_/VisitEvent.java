/*
 * Immutable record of one Wi-Fi scan, handed to a VisitCallback. The access points are returned as
 * the same list the constructor got, without a copy, so changes to that list show through.
 */
package com.nornera.android.location.private_;

import android.os.SystemClock;

import com.nornera.android.location.LocationEvent;

import java.util.Collection;
import java.util.List;

/**
 * A Wi-Fi scan: the access points seen, the connected Wi-Fi, the scan's clock time and the time
 * since boot when it was taken.
 */
public class VisitEvent implements LocationEvent
{
    private final List<NetworkScanResult> accessPoints;
    private final WifiConnectionInfo connectionInfo;
    private final long scanTime;
    private final long elapsedTime;

    public VisitEvent(List<NetworkScanResult> accessPoints, WifiConnectionInfo connectionInfo, long scanTime)
    {
        this.accessPoints = accessPoints;
        this.connectionInfo = connectionInfo;
        this.scanTime = scanTime;
        // Taken when the event is built, not when the scan ran. elapsedRealtime counts from boot
        // and includes deep sleep, so wall-clock changes do not affect it.
        this.elapsedTime = SystemClock.elapsedRealtime();
    }

    public Collection<NetworkScanResult> getAccessPoints()
    {
        return accessPoints;
    }

    public WifiConnectionInfo getConnectionInfo()
    {
        return connectionInfo;
    }

    public long getScanTime()
    {
        return scanTime;
    }

    public long getElapsedTime()
    {
        return elapsedTime;
    }
}

/*
 * Immutable request carrying the callback that receives the scan. The private constructor forces
 * all creation through create.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

/**
 * Asks WifiScanner for a scan.
 */
public class VisitRequest implements LocationEvent
{
    private final VisitCallback scanCallback;

    private VisitRequest(VisitCallback scanCallback)
    {
        this.scanCallback = scanCallback;
    }

    public static VisitRequest create(VisitCallback scanCallback)
    {
        return new VisitRequest(scanCallback);
    }

    public VisitCallback getScanCallback()
    {
        return scanCallback;
    }
}

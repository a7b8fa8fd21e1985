/*
 * Adapts the generic listener to Wi-Fi scans. Each VisitEvent goes to the subclass's onResult
 * unchanged.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEventListener;

/**
 * Receives the Wi-Fi scans of a VisitRequest.
 */
public abstract class VisitCallback extends LocationEventListener<VisitEvent>
{
    public VisitCallback(Object owner)
    {
        super(owner);
    }

    @Override
    public void onEvent(VisitEvent event)
    {
        onResult(event);
    }

    public abstract void onResult(VisitEvent event);
}

/*
 * Immutable bus event that wraps one BatteryEvent, so a battery reading travels over the
 * LocationContext bus like any other LocationEvent.
 */
package com.nornera.android.location;

import com.nornera.android.location.private_.BatteryEvent;

/**
 * A battery state posted on the bus for BatteryMonitor to publish.
 */
public class BatteryStateEvent implements LocationEvent
{
    private final BatteryEvent batteryEvent;

    public BatteryStateEvent(BatteryEvent batteryEvent)
    {
        this.batteryEvent = batteryEvent;
    }

    public BatteryEvent getBatteryEvent()
    {
        return batteryEvent;
    }
}

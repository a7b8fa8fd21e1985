/*
 * Carries one battery snapshot plus integer battery and power state codes, which are set after
 * construction through the chained withBatteryState and withPowerState calls. toMap turns them
 * into a map of serializable values. Equality and hashing cover the snapshot and both codes but
 * not the creation time, which is read from core storage when the event is built.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a location event fired when a change in battery state is detected.
 */
public class BatteryEvent implements LocationEvent
{
    BatteryInfo batteryInfo;

    int powerState;

    int batteryState;
    private long createdAt;

    public BatteryEvent(BatteryInfo snapshot)
    {
        this.batteryInfo = snapshot;
        // createdAt is stamped here but left out of equals, hashCode and toMap, so two events
        // built at different times with the same snapshot and codes compare equal.
        this.createdAt = LocationSdkAccessor.getCoreStorage().getTime();
    }

    private String batteryStateLabel()
    {
        switch (this.batteryState)
        {
            case 1:
                return "BATTERY_LOW";
            case 2:
                return "BATTERY_OKAY";
        }

        // Any code other than 1 or 2 yields an empty label, including the default 0 when
        // withBatteryState was never called.
        return "";
    }

    private String powerStateLabel()
    {
        switch (this.powerState)
        {
            case 3:
                return "POWER_CONNECTED";
            case 4:
                return "POWER_DISCONNECTED";
        }

        return "";
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> map = new HashMap<>();
        // The snapshot's map is copied into a HashMap so the nested value is itself Serializable;
        // a null snapshot leaves out the battery_info key.
        if (this.batteryInfo != null) map.put("battery_info",
                new HashMap<String, Serializable>(this.batteryInfo.toMap()));
        // Codes outside 1 and 2, or outside 3 and 4 below, add no key, so a fresh event with both
        // codes at 0 maps to at most battery_info.
        switch (this.batteryState)
        {
            case 1:
                map.put("battery_state", "low");
                break;
            case 2:
                map.put("battery_state", "ok");
        }

        switch (this.powerState)
        {
            case 3:
                map.put("power_connected", "connected");
                break;
            case 4:
                map.put("power_connected", "disconnected");
        }

        return map;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || BatteryEvent.class != o.getClass()) return false;

        BatteryEvent that = (BatteryEvent) o;

        if (this.powerState != that.powerState) return false;
        if (this.batteryState != that.batteryState) return false;
        return this.batteryInfo != null ? this.batteryInfo.equals(that.batteryInfo)
                : that.batteryInfo == null;
    }

    @Override
    public int hashCode()
    {
        int result = this.batteryInfo != null ? this.batteryInfo.hashCode() : 0;
        result = 31 * result + this.powerState;
        result = 31 * result + this.batteryState;
        return result;
    }

    @Override
    public String toString()
    {
        return "BatteryEvent{" + "batteryInfo=" + this.batteryInfo.toString() + ", batteryConnection="
                + this.powerStateLabel() + ", batteryState=" + this.batteryStateLabel() + '}';
    }

    public BatteryEvent withPowerState(int state)
    {
        this.powerState = state;
        return this;
    }

    public BatteryEvent withBatteryState(int state)
    {
        this.batteryState = state;
        return this;
    }
}

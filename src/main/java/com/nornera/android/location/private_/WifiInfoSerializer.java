/*
 * Turns a WifiConnectionInfo's MAC address and link speed into a map; link_speed is always
 * present, while the MAC address, which may be null, goes through putIfNotNull.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.CollectionUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WifiInfoSerializer
{
    private String macAddress;

    private int linkSpeed;

    public WifiInfoSerializer(WifiConnectionInfo wifiConnectionInfo)
    {
        this.macAddress = wifiConnectionInfo.getMacAddress();
        this.linkSpeed = wifiConnectionInfo.getLinkSpeed();
    }

    public Map<String, Serializable> toMap()
    {
        Map<String, Serializable> wifiInfo = new HashMap<>();
        CollectionUtils.putIfNotNull(wifiInfo, "mac_address", macAddress);
        wifiInfo.put("link_speed", linkSpeed);
        return wifiInfo;
    }
}

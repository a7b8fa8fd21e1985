/*
 * Copies the reportable fields of a NetworkScanResult and turns them into a map with short keys
 * for serialization; capabilities and frequency are not carried over.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.CollectionUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class ScanResultSerializer
{

    private String ssid;

    private String bssid;

    private Integer level;

    private Long timestamp;

    private Boolean connected;

    private Boolean authenticationEnabled;

    private String venueName;

    /**
     * level, connected and authenticationEnabled are boxed from primitives and are never null;
     * ssid, bssid, timestamp and venue name may be null.
     */
    public ScanResultSerializer(NetworkScanResult scanResult)
    {
        this.ssid = scanResult.getSsid();
        this.bssid = scanResult.getBssid();
        this.level = scanResult.getLevel();
        this.timestamp = scanResult.getTimestamp();
        this.connected = scanResult.isConnected();
        this.authenticationEnabled = scanResult.isAuthenticationEnabled();
        this.venueName = scanResult.getVenueName();
    }

    /**
     * Builds a new map on each call; only ssid, bssid, ap_ts and venue_name can carry a null into
     * putIfNotNull.
     */
    Map<String, Serializable> toMap()
    {
        Map<String, Serializable> scanResult = new HashMap<>();
        CollectionUtils.putIfNotNull(scanResult, "ssid", ssid);
        CollectionUtils.putIfNotNull(scanResult, "bssid", bssid);
        CollectionUtils.putIfNotNull(scanResult, "level", level);
        CollectionUtils.putIfNotNull(scanResult, "ap_ts", timestamp);
        CollectionUtils.putIfNotNull(scanResult, "con", connected);
        CollectionUtils.putIfNotNull(scanResult, "auth", authenticationEnabled);
        CollectionUtils.putIfNotNull(scanResult, "venue_name", venueName);
        return scanResult;
    }
}

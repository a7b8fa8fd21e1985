/*
 * Maps a fingerprint made of optional wifi and GPS scans plus a boot-relative timestamp to and
 * from JSON through the annotated fields handled by JsonModel. It is built either by parsing a
 * JSONObject or by wrapping an OutdoorFingerprint's scans, and toLocationState turns it back into
 * an OutdoorFingerprint.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.data.JsonModel;

import org.json.JSONObject;

/**
 * Location state data model.
 */
public class LocationStateRecord extends JsonModel
{
    @JsonModel.JsonField(key = "wifi_scan")
    private WifiScanJson wifiScan;

    @JsonModel.JsonField(key = "gps_scan")
    private GpsScanJson gpsScan;

    @JsonModel.JsonField(key = "elapsed_ts")
    private long elapsedTime; // time since boot for this scan set.

    /**
     * Empty constructor.
     */
    public LocationStateRecord()
    {
    }

    public LocationStateRecord(JSONObject json) throws JsonMappingException
    {
        this();
        this.parseFromJSON(json);
    }

    public LocationStateRecord(OutdoorFingerprint state)
    {
        // Each scan is wrapped only when present; a null scan stays null so toLocationState can
        // choose the matching OutdoorFingerprint constructor.
        this.wifiScan = state.getWifiScan() != null ?
                new WifiScanJson(state.getWifiScan()) : null;
        this.gpsScan = state.getGpsScan() != null ?
                new GpsScanJson(state.getGpsScan()) : null;
        this.elapsedTime = state.getElapsedTimestamp();
    }

    /**
     * Convert the model into a domain representation.
     *
     * @return the domain representation of the model data.
     */
    public OutdoorFingerprint toLocationState()
    {
        // Picks one of four constructors by which scans are present: both, GPS only, wifi only, or
        // neither, in which case only the elapsed time is kept.
        if (this.gpsScan != null && this.wifiScan != null)
        {
            return new OutdoorFingerprint(this.wifiScan.toWifiScan(),
                    this.gpsScan.toGpsScan(),
                    this.elapsedTime);
        }
        else if (this.gpsScan != null)
        {
            return new OutdoorFingerprint(this.gpsScan.toGpsScan(), this.elapsedTime);
        }
        else if (this.wifiScan != null)
        {
            return new OutdoorFingerprint(this.wifiScan.toWifiScan(), this.elapsedTime);
        }

        return new OutdoorFingerprint(this.elapsedTime);
    }


}

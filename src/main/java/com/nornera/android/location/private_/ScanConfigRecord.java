/*
 * Raw scan settings read from JSON under the keys shown, kept boxed so that an unset value stays
 * null. toScanConfig passes them to the ScanConfig builder, which replaces each null with its
 * default. reset returns every field to null so that all the defaults apply again.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

public class ScanConfigRecord extends JsonModel
{

    @JsonField(key = "gps_scan_timeout")
    Long gpsScanTimeout;

    @JsonField(key = "gps_prov_enabled")
    Boolean gpsProviderEnabled;

    @JsonField(key = "net_prov_enabled")
    Boolean networkProviderEnabled;

    @JsonField(key = "wifi_scan_timeout")
    Long wifiScanTimeout;

    public ScanConfig toScanConfig()
    {
        return new ScanConfig.ScanConfigBuilder().setGpsScanTimeout(gpsScanTimeout)
                .setGpsProviderEnabled(gpsProviderEnabled)
                .setNetworkProviderEnabled(networkProviderEnabled)
                .setWifiScanTimeout(wifiScanTimeout)
                .build();
    }

    public void reset()
    {
        gpsScanTimeout = null;
        gpsProviderEnabled = null;
        networkProviderEnabled = null;
        wifiScanTimeout = null;
    }

}

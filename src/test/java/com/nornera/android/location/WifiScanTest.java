/*
 * Checks the Wi-Fi scan report. The shadow WifiManager is given a connected network and two scan
 * results, and the results broadcast is sent. The test waits for a wifi_scan_event record listing
 * both access points. The connected access point must be reported with its SSID, its level and con
 * true, and the record's connected_wifi must carry the link speed and MAC address set on the
 * WifiInfo.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import sdkserver.SdkServer;

/** The Wi-Fi scan the visit detector asks for, with the connected Wi-Fi, serialized and reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.WifiScanTest"})
public class WifiScanTest
{
    private static final SdkServer server = LocationSdk.startServer("{}");

    // Builds a ScanResult through its public fields, with the same capabilities string for every
    // access point; LocationSdk's office sightings use it too.
    static ScanResult accessPoint(String bssid, String ssid, int level)
    {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = level;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    @Test
    public void aRequestedScanIsReportedWithTheConnectedWifi() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setBSSID("00:11:22:33:44:55");
        shadowOf(connected).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(connected).setLinkSpeed(72);
        // The connection info is in place before init and before the scan broadcast.
        shadowOf(wifiManager).setConnectionInfo(connected);
        LocationSdk.init("{'analytics_config': {'tt_interval': 300}, 'vm_config': {'vm_enabled': true}}");

        // The office has the same BSSID as the connected WifiInfo, so it is the access point that
        // should be marked connected.
        shadowOf(wifiManager).setScanResults(Arrays.asList(accessPoint("00:11:22:33:44:55", "office", -45),
                accessPoint("66:77:88:99:aa:bb", "cafe", -80)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Matches only records with both access points, skipping any earlier scan record with a
        // different count.
        LocationSdk.await("the scan's report", () -> LocationSdk.records(server, "wifi_scan_event").stream()
                .anyMatch(r -> r.getAsJsonArray("access_points").size() == 2));

        JsonObject scan = LocationSdk.records(server, "wifi_scan_event").stream()
                .filter(r -> r.getAsJsonArray("access_points").size() == 2).findFirst().get();
        JsonArray accessPoints = scan.getAsJsonArray("access_points");
        // The test does not assume an order in the array: the office entry is picked by its BSSID.
        JsonObject office = accessPoints.get(0).getAsJsonObject().get("bssid").getAsString().equals("00:11:22:33:44:55")
                ? accessPoints.get(0).getAsJsonObject() : accessPoints.get(1).getAsJsonObject();
        assertEquals("office", office.get("ssid").getAsString());
        assertEquals(-45, office.get("level").getAsInt());
        assertTrue(office.get("con").getAsBoolean());
        // An access point without a venue name is sent without one.
        assertFalse(office.has("venue_name"));
        assertEquals(72, scan.getAsJsonObject("connected_wifi").get("link_speed").getAsInt());
        assertEquals("02:00:00:aa:bb:cc", scan.getAsJsonObject("connected_wifi").get("mac_address").getAsString());
    }
}

/*
 * Checks that the location SDK reports device state changes to an SdkServer. A sticky battery
 * broadcast and a registered LTE cell are put in place before LocationSdk.init, so the SDK sees
 * them at start and reports the starting connection and the cells. Then a power-connected
 * broadcast and a switch to wifi must each produce a matching record. Every check polls the
 * server's records with LocationSdk.await, since reports arrive in later uploads.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdkserver.SdkServer;

/** Battery changes, connectivity changes and the cells around, reported as they change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.DeviceStateTest"})
public class DeviceStateTest
{
    private static final SdkServer server = LocationSdk.startServer("{}");

    @Test
    public void batteryConnectivityAndCellsAreReported() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a receiver registered later still gets 40 of 100, unplugged.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // A registered cell with MCC 724, MNC 05, cell id 1234 and TAC 56; the report is checked
        // against these values.
        CellInfo cell = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setMcc("724").setMnc("05").setCi(1234).setTac(56).build()).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(cell));
        // Set up only after the battery and cell state are in place, so the first reports already
        // include them.
        LocationSdk.init("{'analytics_config': {'tt_interval': 300}}");
        // The connection the device has at start is reported before any change comes in.
        LocationSdk.await("the starting connection", () -> !LocationSdk.records(server, "network_connection_event").isEmpty());

        LocationSdk.await("the cells' report", () -> !LocationSdk.records(server, "cell_info_event").isEmpty());
        // Takes the first cell of the first cell report.
        JsonObject cellReport = LocationSdk.records(server, "cell_info_event").get(0).getAsJsonArray("cells").get(0).getAsJsonObject();
        assertEquals(724, cellReport.get("mcc").getAsInt());
        assertEquals(1234, cellReport.get("cell_id").getAsInt());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Matches any battery record, since the starting state may have been reported before this
        // one.
        LocationSdk.await("the power event", () -> LocationSdk.records(server, "battery_event").stream()
                .anyMatch(r -> r.has("power_connected") && r.get("power_connected").getAsString().equals("connected")));

        // The active network becomes a connected wifi network before the broadcast announces the
        // change.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // anyMatch, because the earlier starting-connection record is in the same list.
        LocationSdk.await("the connectivity event", () -> LocationSdk.records(server, "network_connection_event").stream()
                .anyMatch(r -> r.get("connection_type").getAsString().equals("wifi")));
    }
}

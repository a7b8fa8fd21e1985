package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.nornera.android.location.private_.VisitPreferences;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import sdkserver.SdkServer;

/**
 * Job 4: the detector sees the same place twice, a visit starts and is reported; the predictor, with
 * no Play Services geofencing, sets its proximity alert and schedules its alarm, which LocationReceiver
 * hands back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.VisitsTest"})
public class VisitsTest
{
    private static final SdkServer server = LocationSdk.startServer("{}");
    private static final String ACTION_PREDICTION = "com.nornera.android.YX7U1M9MF8KLAKRJMY7A";

    private Application app;

    /** The device at the office: its Wi-Fi scan results come in, and a fix from the network. */
    private void atTheOffice(double latitude) throws Exception
    {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(WifiScanTest.accessPoint("00:11:22:33:44:55", "office", -45),
                WifiScanTest.accessPoint("66:77:88:99:aa:bb", "office-2", -60)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-46.6333);
        fix.setAccuracy(20);
        fix.setTime(SystemClock.elapsedRealtime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    private ShadowAlarmManager.ScheduledAlarm predictionAlarm()
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
        {
            if (alarm.operation != null && ACTION_PREDICTION.equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
            {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aVisitIsDetectedReportedAndPredicted() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        LocationSdk.init("{'analytics_config': {'tt_interval': 300}, 'vm_config': {'vm_enabled': true, 'pa_enabled': true}}");
        atTheOffice(-23.5505);
        final VisitPreferences state = new VisitPreferences(app);
        LocationSdk.await("the first fingerprint", () -> Integer.valueOf(1).equals(state.getState()));

        // six minutes later, still there by its Wi-Fi (a new scan: the scanner reuses one only within 2 s),
        // with a passive fix far enough for the passive updates' 200 m
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        Thread.sleep(2100);
        atTheOffice(-23.5528);
        LocationSdk.await("the visit", () -> Integer.valueOf(2).equals(state.getState()));
        LocationSdk.await("the visit's report", () -> !LocationSdk.records(server, "visit_event").isEmpty());
        JsonObject visit = LocationSdk.records(server, "visit_event").get(0).getAsJsonObject("visit");
        assertEquals("visit", visit.get("event_type").getAsString());
        assertEquals(state.getLastVisitId(), visit.get("visit_id").getAsString());
        assertEquals(LocationSdk.APP_ID, visit.getAsJsonObject("app_data").get("app_id").getAsString());

        // no Play Services geofencing here: the predictor's geofence is its proximity alert, at the first radius
        LocationSdk.await("the predictor's geofence", () -> state.getLastRadiusSize() == 500f);
        LocationSdk.await("the prediction alarm", () -> predictionAlarm() != null);
        app.sendBroadcast(shadowOf(predictionAlarm().operation).getSavedIntent());
        LocationSdk.await("the alarm to reach the predictor", () -> !state.getAlarmQueue().isEmpty());
        assertNotNull(Long.valueOf(state.getAlarmQueue().split(",")[0]));
        assertFalse(LocationSdk.records(server, "location_event").isEmpty());
    }
}

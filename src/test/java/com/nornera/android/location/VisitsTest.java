package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonObject;
import com.nornera.android.location.private_.VisitPreferences;

import media.talkative.mobify.base.PlayServicesShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import sdkserver.SdkServer;

/**
 * The detector sees the same place twice, a visit starts and is reported; the predictor, with
 * no Play Services geofencing (the host's stand-in for it left out), sets its proximity alert and
 * schedules its alarm, which LocationReceiver hands back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.VisitsTest"})
public class VisitsTest
{
    private static final SdkServer server = LocationSdk.startServer("{}");
    private static final String ACTION_PREDICTION = "com.nornera.android.YX7U1M9MF8KLAKRJMY7A";

    private Application app;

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
        PlayServicesShadows.Availability.installed = false;
        shadowOf((TelephonyManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Vivo");
        app = LocationSdk.init("{'analytics_config': {'tt_interval': 300}, 'vm_config': {'vm_enabled': true, 'pa_enabled': true}}");
        final VisitPreferences state = LocationSdk.visitTheOffice(app);
        LocationSdk.await("the visit's report", () -> !LocationSdk.records(server, "visit_event").isEmpty());
        JsonObject visit = LocationSdk.records(server, "visit_event").get(0).getAsJsonObject("visit");
        assertEquals("visit", visit.get("event_type").getAsString());
        assertEquals(state.getLastVisitId(), visit.get("visit_id").getAsString());
        assertEquals(LocationSdk.APP_ID, visit.getAsJsonObject("app_data").get("app_id").getAsString());
        // without Play Services there is no advertising id (the carrier's name is none), and ad tracking is not limited
        assertFalse(visit.getAsJsonObject("user_data").has("mad_id"));
        assertTrue(visit.getAsJsonObject("user_data").get("ad_tracking_enabled").getAsBoolean());

        // no Play Services geofencing here: the predictor's geofence is its proximity alert, at the first radius
        LocationSdk.await("the predictor's geofence", () -> state.getLastRadiusSize() == 500f);
        LocationSdk.await("the prediction alarm", () -> predictionAlarm() != null);
        app.sendBroadcast(shadowOf(predictionAlarm().operation).getSavedIntent());
        LocationSdk.await("the alarm to reach the predictor", () -> !state.getAlarmQueue().isEmpty());
        assertNotNull(Long.valueOf(state.getAlarmQueue().split(",")[0]));
        assertFalse(LocationSdk.records(server, "location_event").isEmpty());
    }
}

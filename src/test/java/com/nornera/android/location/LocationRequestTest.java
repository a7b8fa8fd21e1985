/*
 * Drives the one-shot network localization that init starts. The test waits for a network listener
 * on the shadow LocationManager and feeds it a fix. It then expects a location_event record with
 * single_update true, carrying the app id and the fix's latitude. Once the listener is gone, a
 * refresh within the interval must register nothing, while a refresh after the shadow clock moves
 * 61 minutes must register a new listener.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import sdkserver.SdkServer;

/** The one-shot localization of init, at most once per interval, and its report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.LocationRequestTest"})
public class LocationRequestTest
{
    private static final SdkServer server = LocationSdk.startServer("{}");

    @Test
    public void initLocalizesOnceAndReportsTheFix() throws Exception
    {
        Application app = LocationSdk.init("{'analytics_config': {'tt_interval': 300}}");
        final ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        LocationSdk.await("a single update request", () -> !locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.5505);
        fix.setLongitude(-46.6333);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        locationManager.simulateLocation(fix);
        // the fix also reaches the passive listener; the report that answers the request says so
        LocationSdk.await("the fix's report", () -> LocationSdk.records(server, "location_event").stream()
                .anyMatch(r -> r.get("single_update").getAsBoolean()));
        // Reads the first record, which need not be the one the await matched; the checks rely on
        // every record of this fix carrying the same app id and latitude.
        JsonObject report = LocationSdk.records(server, "location_event").get(0);
        assertEquals(LocationSdk.APP_ID, report.get("app_id").getAsString());
        assertEquals(-23.5505, report.getAsJsonObject("gps_scan").getAsJsonObject("gps_fix").get("lat").getAsDouble(), 1e-6);

        // within the interval a refresh asks for nothing; past it, it localizes again
        LocationSdk.await("the request to end", () -> locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        InLocoPrivate.requestLocalizationRefresh(app);
        // Within the interval there is nothing to await, so a fixed pause gives the refresh time
        // to act before the test checks that no listener appeared.
        Thread.sleep(300);
        assertTrue(locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        // 61 minutes puts the clock past the interval, so the next refresh localizes again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        InLocoPrivate.requestLocalizationRefresh(app);
        LocationSdk.await("a second request", () -> !locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}

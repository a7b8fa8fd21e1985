/*
 * Shared helpers that the location tests call in order: startServer from a static initializer,
 * then init, then steps such as visitTheOffice, with await and records to observe the results.
 * startServer publishes the server's URL in a system property. init grants permissions, turns
 * location on and saves a LocationConfigStore, then starts the SDK with APP_ID. Wi-Fi scan
 * broadcasts and network fixes reach the SDK through Robolectric shadows, and every wait goes
 * through await, which runs the main looper so that posted work completes.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornera.android.engagement.InLocoEngagement;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.location.private_.LocationConfigStore;
import com.nornera.android.location.private_.VisitPreferences;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import sdkserver.SdkServer;

/**
 * Starts the SDK as MobifyApplication does, against the SDK server's stand-in. The SDK keeps its
 * modules in static state and Robolectric ends the engine's threads after each test, so each test
 * class holds one test and runs in a sandbox of its own (its @Config instruments the class itself).
 */
public final class LocationSdk
{
    /**
     * The app id that init sets; tests compare it with the app_id in server requests and records.
     */
    static final String APP_ID = "mobify-app-1";

    private LocationSdk()
    {
    }

    static SdkServer startServer(String locationConfig)
    {
        try
        {
            SdkServer server = SdkServer.start(0);
            // Gson's JsonParser.parseString is lenient, so the single-quoted config strings the
            // tests pass are accepted.
            server.setLocationConfig(JsonParser.parseString(locationConfig).getAsJsonObject());
            // Set before init, so the SDK that init starts can be pointed at this server.
            System.setProperty("com.nornera.android.server", server.url());
            return server;
        }
        catch (IOException e)
        {
            // Static initializers cannot throw checked exceptions, so a server that fails to start
            // fails the test class as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /**
     * Init with location permissions granted and the location providers on. The SDK's receivers ask
     * broadcasters for the permission "": the system, which sends those broadcasts, holds any, while
     * here the app sends them, so it gets that one too. storedConfig stands for the location config an earlier
     * run fetched (its analytics_config sets the upload interval).
     */
    static Application init(String storedConfig) throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, "");
        ShadowLocationManager locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // Location is on and all three providers are enabled, so the SDK can request updates from
        // GPS, network or passive.
        locationManager.setLocationEnabled(true);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER})
        {
            locationManager.setProviderEnabled(provider, true);
        }
        LocationConfigStore stored = new LocationConfigStore(app);
        // org.json also accepts single-quoted strings; the config is saved before init, so init
        // finds it already stored.
        stored.parseFromJSON(new org.json.JSONObject(storedConfig));
        stored.save(app);
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(app);
        options.setApplicationId(APP_ID);
        options.setLogEnabled(true);
        // Called last, once permissions, providers and the stored config are in place.
        InLocoEngagement.init(app, options);
        return app;
    }

    /** The device at the office: its Wi-Fi scan results come in, and a fix from the network. */
    private static void atTheOffice(Application app, double latitude)
    {
        // The scan results are set on the shadow before the broadcast, so they are there when the
        // SDK reacts to it.
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(WifiScanTest.accessPoint("00:11:22:33:44:55", "office", -45),
                WifiScanTest.accessPoint("66:77:88:99:aa:bb", "office-2", -60)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(-46.6333);
        fix.setAccuracy(20);
        // Both times come from SystemClock, which the shadow clock drives, so a fix made after
        // advanceBy carries the later time.
        fix.setTime(SystemClock.elapsedRealtime());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The detector sees the office twice, six minutes apart: a visit starts. */
    static VisitPreferences visitTheOffice(Application app) throws Exception
    {
        atTheOffice(app, -23.5505);
        final VisitPreferences state = new VisitPreferences(app);
        // The clock may move only once the first fingerprint is stored; otherwise the six minutes
        // would not lie between the two sightings.
        await("the first fingerprint", () -> Integer.valueOf(1).equals(state.getState()));

        // six minutes later, still there by its Wi-Fi (a new scan: the scanner reuses one only within 2 s),
        // with a passive fix far enough for the passive updates' 200 m
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        // 2100 ms is just past the scanner's 2 s reuse window, so the second scan counts as new.
        Thread.sleep(2100);
        // -23.5528 lies 0.0023 degrees south of -23.5505; at about 111 km per degree that is about
        // 255 m, past the 200 m.
        atTheOffice(app, -23.5528);
        await("the visit", () -> Integer.valueOf(2).equals(state.getState()));
        return state;
    }

    /** Runs the main looper until the condition holds (the SDK answers on its own threads). */
    public static void await(String what, BooleanSupplier condition)
    {
        // The whole wait may take 45 s of wall clock; after that, the assertion fails and names
        // what was awaited.
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Idling the main looper runs the callbacks posted to it, which the condition may
            // depend on.
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                // A short sleep lets the SDK's own threads run between polls.
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                // await declares no checked exceptions, so an interruption fails the test instead.
                throw new AssertionError(e);
            }
        }
    }

    /** The location analytics records of that event type the stand-in received. */
    static List<JsonObject> records(SdkServer server, String eventType)
    {
        // Filters every record posted to /location/v1 by its event_type, keeping the server's
        // order; an empty list means none has arrived yet.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement record : server.records("/location/v1"))
        {
            if (eventType.equals(record.getAsJsonObject().get("event_type").getAsString()))
            {
                found.add(record.getAsJsonObject());
            }
        }
        return found;
    }
}

/*
 * Runs the geofence path end to end in one test. Init stores a config with vm and pa on, the
 * device visits the office, and the test waits until the geofencing shadow holds the predictor's
 * request id. A listener on the provider's LocationContext then captures the transition that the
 * shadow's cross produces. Finally, the boot broadcast sent to LocationReceiver must lead to the
 * geofence's removal.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.nornera.android.location.private_.GeofenceTransitionEvent;
import com.nornera.android.location.private_.LocationSdkAccessor;

import media.talkative.mobify.base.PlayServicesShadows.GeofencingApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Geofencing from init, on the host's stand-in for Play Services: at a visit the predictor's geofence is
 * added through GeofenceRegistry and GeofenceManager, Play Services' crossing reaches the bus with the
 * geofence GeofenceDatabase stored, and the predictor's stop request removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"sdkserver", "com.nornera.android.location.GeofencesTest"})
public class GeofencesTest
{
    // The request id the predictor's geofence must carry; the test looks for it both among the
    // shadow's request ids and in the delivered event.
    private static final String PREDICTOR_GEOFENCE = "visits_predictor_geofence_id";

    static
    {
        // Runs once per class, before the test, so the server URL property is already set when
        // init starts the SDK.
        LocationSdk.startServer("{}");
    }

    @Test
    public void thePredictorsGeofenceIsAddedCrossedAndRemoved() throws Exception
    {
        Application app = LocationSdk.init("{'vm_config': {'vm_enabled': true, 'pa_enabled': true}}");
        LocationSdk.visitTheOffice(app);
        // The listener below is registered only after this wait, and the crossing comes later
        // still, so the listener cannot miss it.
        LocationSdk.await("the predictor's geofence", () -> GeofencingApi.requestIds().contains(PREDICTOR_GEOFENCE));

        // A one-element array lets the anonymous listener store the event, which the test thread
        // then reads.
        final GeofenceTransitionEvent[] delivered = new GeofenceTransitionEvent[1];
        // Registered on the same LocationContext the SDK publishes to, reached through the
        // accessor.
        LocationSdkAccessor.getLocationProvider().getLocationContext().register(GeofenceTransitionEvent.class, new LocationEventListener<GeofenceTransitionEvent>(this)
        {
            @Override
            public void onEvent(GeofenceTransitionEvent event)
            {
                delivered[0] = event;
            }
        });
        // An exit transition for the predictor's id with a bare fused location; the await below
        // runs the main looper until the event arrives.
        GeofencingApi.cross(PREDICTOR_GEOFENCE, Geofence.GEOFENCE_TRANSITION_EXIT, new Location("fused"));
        LocationSdk.await("the transition", () -> delivered[0] != null);
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, delivered[0].getTransitionType());
        // The event names the geofence by the id stored for it, so the first geofence's request id
        // must match.
        assertEquals(PREDICTOR_GEOFENCE, delivered[0].getGeofences().iterator().next().getRequestId());

        // a reboot clears the predictor's state, and its geofence with it
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, LocationReceiver.class));
        // Waits for an empty request-id list, so a geofence that stays registered fails the test
        // by timeout.
        LocationSdk.await("the geofence's removal", () -> GeofencingApi.requestIds().isEmpty());
    }
}

/*
 * Builds the intent that a geofence exit would bring, with its extras under the keys
 * GeofencingEvent reads, and parses it with GeofenceManager.getGeofencingEvent. After storing home
 * and work, the test hands the event to handleGeofenceResult on a worker thread. A listener on a
 * fresh LocationContext, the bus the registry was created with, captures the event. The event must
 * carry the exit type, the triggering location and only the stored home spec.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationEventListener;
import com.nornera.android.location.geofencing.GeofenceIntents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A geofence transition, from the intent Play Services fills into GeofenceIntents' broadcast (its extras
 * as GeofencingEvent.fromIntent reads them): GeofenceRegistry hands it on with the stored geofences the
 * transition names. The test hands the event on where LocationReceiver's broadcast leads
 * (GeofencesTest sends it from the host's stand-in for Play Services).
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionTest {

    /**
     * Marshals a Geofence into a Parcel's bytes, the form the geofence_list extra holds; the cast
     * relies on the built Geofence being Parcelable.
     */
    private static byte[] asPlayServicesSendsIt(Geofence geofence) {
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void aTransitionReachesTheBusWithItsStoredGeofences() throws Exception {
        Location location = new Location("fused");
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        // The intent names only home, so of the two stored specs only home must come back.
        Intent intent = new Intent(GeofenceIntents.ACTION_GEOFENCE)
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
                .putExtra("com.google.android.location.intent.extra.geofence_list", new ArrayList<>(Collections.singletonList(
                        asPlayServicesSendsIt(new Geofence.Builder().setRequestId("home").setCircularRegion(-23.55, -46.63, 500)
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).setExpirationDuration(Geofence.NEVER_EXPIRE).build()))))
                .putExtra("com.google.android.location.intent.extra.triggering_location", location);

        LocationContext bus = new LocationContext();
        // getInstance takes the bus, so events go to this LocationContext, where the listener
        // below sees them.
        final GeofenceRegistry manager = GeofenceRegistry.getInstance(RuntimeEnvironment.getApplication(), bus);
        final GeofenceTransitionEvent[] delivered = new GeofenceTransitionEvent[1];
        bus.register(GeofenceTransitionEvent.class, new LocationEventListener<GeofenceTransitionEvent>(this) {
            @Override
            public void onEvent(GeofenceTransitionEvent event) {
                delivered[0] = event;
            }
        });
        // Parsed on the test thread before the task runs; only the database work needs the other
        // thread.
        final GeofencingEvent event = GeofenceManager.getGeofencingEvent(intent);
        // the database refuses the main thread; GeofenceRegistry runs on its own
        Executors.newSingleThreadExecutor().submit(() -> {
            // Insert and handle run in one task, so the geofences are stored before the transition
            // looks them up.
            manager.database.insertGeofences(Arrays.asList(GeofenceRulesTest.spec("home"), GeofenceRulesTest.spec("work")), "VisitsPredictor");
            manager.handleGeofenceResult(event);
            return null;
        }).get();

        // There is no await here: the listener must already have run by the time get() returns.
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, delivered[0].getTransitionType());
        assertEquals(-23.55, delivered[0].getLocation().getLatitude(), 0);
        assertEquals(Collections.singletonList(GeofenceRulesTest.spec("home")), delivered[0].getGeofences());
    }
}

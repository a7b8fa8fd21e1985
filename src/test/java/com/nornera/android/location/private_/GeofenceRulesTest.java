/*
 * Exercises GeofenceDatabase directly on a single-thread executor. Geofences for two listener
 * names are inserted, looked up by id, grouped by listener for a set of ids that includes an
 * unknown one, and removed. An assertion error inside the task surfaces through Future.get as an
 * ExecutionException. The handler passed to getInstance stores whatever it is given, and the test
 * requires that nothing was stored.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What GeofenceRegistry keeps of the geofences it hands on: each stored with its listener, found again
 * by id when a transition names it, and removed by id. The database refuses the main thread, so the
 * checks run on another, as on GeofenceRegistry's.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceRulesTest {

    /**
     * Every spec shares all fields but the request id; GeofenceTransitionTest builds its stored
     * geofences with this too.
     */
    static GeofenceSpec spec(String id) {
        return GeofenceSpec.builder().withRequestId(id).withLatitude(-23.55).withLongitude(-46.63).withRadius(500)
                .withExpirationTime(-1L).withTransitionTypes(2).withInitialTriggers(2).withNotificationResponsiveness(5000)
                .withLoiteringDelay(60000).withDwellDelay(30000).build();
    }

    @Test
    public void geofencesAreKeptPerListenerAndRemovedById() throws Exception {
        final Throwable[] failure = new Throwable[1];
        final GeofenceDatabase database = GeofenceDatabase.getInstance(RuntimeEnvironment.getApplication(), (t, e) -> failure[0] = e);
        Executors.newSingleThreadExecutor().submit(() -> {
            database.insertGeofences(Arrays.asList(spec("home"), spec("work")), "VisitsPredictor");
            database.insertGeofences(Collections.singletonList(spec("mall")), "Other");

            assertEquals(Collections.singletonList(spec("work")),
                    database.findGeofencesByIds(Collections.singletonList("work")));
            // "gone" was never inserted and is left out: only the two listeners with known ids
            // appear, each mapped to its own ids.
            Map<String, Collection<String>> listeners = database.groupListenersByGeofence(Arrays.asList("home", "mall", "gone"));
            assertEquals(Collections.singletonList("home"), listeners.get("VisitsPredictor"));
            assertEquals(Collections.singletonList("mall"), listeners.get("Other"));
            assertEquals(2, listeners.size());

            // Removal goes by the spec's id, so "work" stays under VisitsPredictor.
            database.removeGeofences(Collections.singletonList(spec("home")));
            assertEquals(Collections.singletonList(spec("work")), database.findGeofencesByListener("VisitsPredictor"));
            assertTrue(database.findGeofencesByIds(Collections.singletonList("home")).isEmpty());
            return null;
        }).get();
        assertEquals(null, failure[0]);
    }
}

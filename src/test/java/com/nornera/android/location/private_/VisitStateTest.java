/*
 * Each test drives the detector through whole detection cycles and records what it publishes on
 * the bus. `cycle` moves the shadow clock on, feeds the detector's two listeners a scan and a fix,
 * then drains the detector's own looper so that its work is done before the assertions run. Two
 * listeners registered on the bus collect state transitions and visit reports into synchronized
 * lists. The test checks the order moving, visit, moving. It also checks that the exit report
 * carries the same visit id as the visit it closes.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.net.wifi.ScanResult;
import android.os.SystemClock;

import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The visit detector's states: 1 moving, 2 at a place (a visit), 3 staying; its visit and exit reports. */
@RunWith(RobolectricTestRunner.class)
public class VisitStateTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh bus, detector and
     * pair of result lists.
     */
    private final LocationContext bus = new LocationContext();
    private final VisitDetector detector = new VisitDetector(RuntimeEnvironment.getApplication(), bus);
    /**
     * Synchronized because the bus may deliver events from the detector's thread rather than the
     * test thread.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    private final List<VisitReport> reports = Collections.synchronizedList(new ArrayList<VisitReport>());

    /**
     * Builds a scan entry with the public no-argument constructor, setting only what the detector
     * reads here: the BSSID, an SSID derived from it, and the level in dBm.
     */
    static ScanResult ap(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "net-" + bssid;
        result.level = level;
        return result;
    }

    /** One detection cycle: a Wi-Fi scan and a fix at the same moment, 4 minutes after the last. */
    private void cycle(double lat, double lng, ScanResult... aps) {
        // Moving the shadow clock before each cycle keeps consecutive cycles 4 minutes apart. The
        // scan's timestamp and the fix's time are both read after this step.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        List<ScanResult> scan = new ArrayList<>();
        Collections.addAll(scan, aps);
        // The scan is delivered before the fix, so the detector already holds the access points
        // when the location arrives.
        detector.visitListener.onResult(new VisitEvent(WifiScanner.convertScanResults(scan, null), null,
                System.currentTimeMillis()));
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(SystemClock.elapsedRealtime());
        // Elapsed realtime is the value that advanceBy moved. Every cycle's fix is therefore 4
        // minutes later than the one before.
        detector.locationListener.onLocation(location, false);
        // Runs everything queued on the detector's thread. Without this, the events this cycle
        // causes might not have reached the lists when the assertions read them.
        shadowOf(bus.threadFor(detector).getLooper()).idle();
    }

    /**
     * States and reports are recorded in arrival order. The indexes below count from the first
     * cycle: state 0 is the first cycle's state, report 0 is the first report.
     */
    @Test
    public void arrivingStayingAndLeavingAPlace() {
        bus.register(StateTransition.class, new LocationEventListener<StateTransition>(this) {
            @Override
            public void onEvent(StateTransition event) {
                states.add(event.getState());
            }
        });
        bus.register(VisitReport.class, new LocationEventListener<VisitReport>(this) {
            @Override
            public void onEvent(VisitReport event) {
                reports.add(event);
            }
        });

        // A single cycle at a new place yields only the moving state (1) and no report.
        cycle(-23.5500, -46.6300, ap("aa:00", -40), ap("aa:01", -60), ap("aa:02", -70));
        assertEquals(Collections.singletonList(1), states);

        // the same access points again: a visit starts
        cycle(-23.5501, -46.6300, ap("aa:00", -42), ap("aa:01", -61), ap("aa:02", -75));
        // The same three BSSIDs about 11 m away (0.0001° of latitude) start a visit. The levels
        // differ from the first cycle by 2 to 5 dB, and a visit is still expected.
        assertEquals(2, (int) states.get(1));
        assertEquals(1, reports.size());
        assertEquals("visit", reports.get(0).getEventType());
        String visitId = reports.get(0).getVisitId();
        assertNotNull(visitId);

        // elsewhere: moving again, and the visit ends
        cycle(-23.5900, -46.6900, ap("bb:00", -40), ap("bb:01", -60));
        // Different BSSIDs, several kilometres away, switch back to moving and emit an exit report
        // tied to the open visit.
        assertEquals(1, (int) states.get(2));
        assertEquals(2, reports.size());
        assertEquals("exit", reports.get(1).getEventType());
        assertEquals(visitId, reports.get(1).getVisitId());
    }
}

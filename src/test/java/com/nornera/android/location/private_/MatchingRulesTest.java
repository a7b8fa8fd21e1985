/*
 * Pins down the scores of WifiScanScorer and GpsDistanceScorer and how FingerprintMatcher combines
 * weighted scorers and predicates. In the cases shown, a scorer gives 1 for alike, 2 for
 * different, and 0 when it has nothing to compare. The helpers build access point measures, scans
 * wrapped in VisitSnapshot, and fixes wrapped in LocationSnapshot.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scoring and matching rules by which the visit detector tells places apart. */
@RunWith(RobolectricTestRunner.class)
public class MatchingRulesTest {

    /**
     * Only the BSSID, the level and the connected flag are set.
     */
    static AccessPointMeasure ap(String bssid, int level, boolean connected) {
        return new AccessPointMeasure.AccessPointMeasureBuilder().setBssid(bssid).setLevel(level)
                .setConnected(connected).build();
    }

    /**
     * A snapshot of just these access points; the other two arguments are always null and 0 here.
     */
    static VisitSnapshot scan(AccessPointMeasure... aps) {
        return new VisitSnapshot(Arrays.asList(aps), null, 0);
    }

    /**
     * Only the GPS fix is set, which is what the distance scorer compares.
     */
    static LocationSnapshot fix(double lat, double lng) {
        return new LocationSnapshot.Builder().setGpsFix(new GeofenceInfo(lat, lng)).build();
    }

    @Test
    public void wifiScorerComparesStrongestAccessPointThenOverlap() {
        // 0.5 is the threshold. In the third case a and b are shared out of the four access points
        // seen: 2 of 4 is exactly 0.5 and counts as not alike. In the second case, 2 of 3 lies
        // over it.
        WifiScanScorer scorer = new WifiScanScorer(0.5f);
        // same strongest access point, nothing else in common
        assertEquals(1, scorer.score(scan(ap("a", -40, false), ap("b", -80, false)),
                scan(ap("a", -50, false), ap("c", -90, false))));
        // different strongest, 2 of 3 shared: similarity 0.67 over the threshold
        assertEquals(1, scorer.score(scan(ap("a", -40, false), ap("b", -60, false)),
                scan(ap("a", -70, false), ap("b", -50, false), ap("c", -90, false))));
        // different strongest, exactly at the threshold: not alike
        assertEquals(2, scorer.score(scan(ap("a", -40, false), ap("b", -60, false)),
                scan(ap("b", -70, false), ap("c", -50, false), ap("a", -90, false), ap("d", -95, false))));
        // two empty scans say nothing, one empty scan differs
        assertEquals(0, scorer.score(scan(), scan()));
        // An empty scan against a non-empty one scores 2, unlike two empty scans, which score 0.
        assertEquals(2, scorer.score(scan(), scan(ap("a", -40, false))));
        // A null first scan scores 0, just as if there were no data.
        assertEquals(0, scorer.score(null, scan(ap("a", -40, false))));
    }

    @Test
    public void gpsScorerUsesTheDistanceLimitInclusively() {
        // A 200 m limit; the two pairs below lie on either side of it, not at it.
        GpsDistanceScorer scorer = new GpsDistanceScorer(200f);
        // about 111 m apart
        assertEquals(1, scorer.score(fix(-23.5500, -46.6300), fix(-23.5510, -46.6300)));
        // about 1.1 km apart
        assertEquals(2, scorer.score(fix(-23.5500, -46.6300), fix(-23.5600, -46.6300)));
        // A snapshot without a GPS fix leaves nothing to measure, so the score is 0.
        assertEquals(0, scorer.score(fix(-23.55, -46.63), new LocationSnapshot.Builder().build()));
    }

    @Test
    public void matcherTakesTheHeaviestScorerThatDecides() {
        // Each helper scorer returns a fixed score with a fixed weight; here the weight-3 verdict
        // of 2 wins over the weight-1 verdict of 1.
        List<MatchScorer<String>> scorers = Arrays.<MatchScorer<String>>asList(scorer(2, 3), scorer(1, 1));
        assertEquals(2, new FingerprintMatcher<>(scorers, Collections.<MatchPredicate<String>>emptyList())
                .score("x", "y"));
        // the heavy scorer is undecided: the light one's verdict stands
        scorers = Arrays.<MatchScorer<String>>asList(scorer(0, 3), scorer(1, 1));
        FingerprintMatcher<String> matcher = new FingerprintMatcher<>(scorers,
                Collections.<MatchPredicate<String>>emptyList());
        assertEquals(1, matcher.score("x", "y"));
        // A score of 1 still gives no match here: the light scorer's verdict alone does not make
        // matches true.
        assertFalse(matcher.matches("x", "y"));
    }

    @Test
    public void connectedPredicateMatchesOnlyANewConnection() {
        FingerprintMatcher<VisitSnapshot> matcher = new FingerprintMatcher<>(
                Collections.<MatchScorer<VisitSnapshot>>emptyList(),
                Collections.<MatchPredicate<VisitSnapshot>>singletonList(new ConnectedWifiPredicate()));
        VisitSnapshot disconnected = scan(ap("a", -40, false));
        VisitSnapshot connected = scan(ap("b", -40, true));
        // With no scorers, only ConnectedWifiPredicate decides: it matches when the second
        // snapshot is connected and the first is not, and matches neither the reverse nor
        // connected against connected.
        assertTrue(matcher.matches(disconnected, connected));
        assertFalse(matcher.matches(connected, disconnected));
        assertFalse(matcher.matches(connected, connected));
    }

    /**
     * An anonymous scorer that ignores both inputs and returns a constant score and weight.
     */
    private static MatchScorer<String> scorer(final int score, final int weight) {
        return new MatchScorer<String>() {
            @Override
            public int score(String t1, String t2) {
                return score;
            }

            @Override
            public int weight() {
                return weight;
            }
        };
    }
}

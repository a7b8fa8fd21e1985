/*
 * Scores two Wi-Fi snapshots. They score 1 (alike) when their strongest access points share a
 * BSSID or when their BSSID sets are more similar than the threshold. Otherwise they score 2
 * (differ). A null snapshot, a null list, or two empty lists gives 0 (undecided). Its weight of 3
 * makes it outrank GpsDistanceScorer in FingerprintMatcher.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.util.SetUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WifiScanScorer implements MatchScorer<VisitSnapshot> {

  private float threshold;

  public WifiScanScorer(float threshold) {
    this.threshold = threshold;
  }

  @Override
  public int score(VisitSnapshot wifiScan1, VisitSnapshot wifiScan2) {
    if ((wifiScan1 == null) || (wifiScan2 == null)) {
      return 0;
    }

    Collection<AccessPointMeasure> ap1 = wifiScan1.getAccessPointMeasures();
    Collection<AccessPointMeasure> ap2 = wifiScan2.getAccessPointMeasures();

    if ((ap1 == null) || (ap2 == null)) {
      return 0;
    }

    // Only when both lists are empty is the result undecided. If just one list is empty, scoring
    // continues to 1 or 2.
    if (ap1.isEmpty() && ap2.isEmpty()) {
      return 0;
    }

    boolean sameStrongestAp = haveSameStrongestAp(ap1, ap2);
    float apSimilarity = similarity(ap1, ap2);

    int score = 0;
    // The threshold is strict. With a threshold of 0.5, a similarity of exactly 0.5 and different
    // strongest access points gives 2.
    if (sameStrongestAp || (apSimilarity > threshold)) {
      score = 1;
    }
    else {
      score = 2;
    }
    return score;
  }

  @Override
  public int weight() {
    // Weight 3 is above GpsDistanceScorer's 1, so a decided Wi-Fi score wins.
    return 3;
  }

  private boolean haveSameStrongestAp(Collection<AccessPointMeasure> ap1, Collection<AccessPointMeasure> ap2) {
    String bssid1 = strongestBssid(ap1);
    String bssid2 = strongestBssid(ap2);

    // A null strongest BSSID never counts as a match, even when both sides are null.
    return (bssid1 != null) && bssid1.equals(bssid2);
  }

  private String strongestBssid(Collection<AccessPointMeasure> apMeasures) {
    String bssid = null;
    AccessPointMeasure strongest = ActiveCellFinder.findStrongest(apMeasures);
    if (strongest != null) {
      bssid = strongest.getBssid();
    }
    return bssid;
  }

  private float similarity(Collection<AccessPointMeasure> ap1, Collection<AccessPointMeasure> ap2) {
    return SetUtils.similarity(bssidSet(ap1), bssidSet(ap2));
  }

  /**
   * Duplicate BSSIDs collapse into one element, and a null BSSID becomes a single null element.
   */
  private Set<String> bssidSet(Collection<AccessPointMeasure> accessPoints) {
    Set<String> result = new HashSet<>();
    for (AccessPointMeasure ap : accessPoints) {
      result.add(ap.getBssid());
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    WifiScanScorer that = (WifiScanScorer) o;

    if (Float.compare(that.threshold, threshold) != 0) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // +0.0f and -0.0f both hash to 0 even though equals tells them apart. This is the same scheme
    // as GpsDistanceScorer.
    return (threshold != +0.0f ? Float.floatToIntBits(threshold) : 0);
  }
}

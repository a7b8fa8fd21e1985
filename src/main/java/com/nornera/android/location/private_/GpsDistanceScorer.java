/*
 * Scores two location snapshots by the straight-line distance between their GPS fixes. Within
 * maxDistance they score 1 (alike), and beyond it they score 2 (differ). A null snapshot or a
 * missing fix on either side gives 0, which FingerprintMatcher treats as undecided. equals and
 * hashCode depend only on maxDistance, so matchers that hold these scorers in a set drop
 * duplicates.
 */
package com.nornera.android.location.private_;

import android.location.Location;

public class GpsDistanceScorer implements MatchScorer<LocationSnapshot> {

  private float maxDistance;

  public GpsDistanceScorer(float maxDistance) {
    this.maxDistance = maxDistance;
  }

  @Override
  public int weight() {
    // Weight 1 is below WifiScanScorer's weight of 3. Whenever Wi-Fi decides, its score wins in
    // FingerprintMatcher.
    return 1;
  }

  @Override
  public int score(LocationSnapshot gpsScan1, LocationSnapshot gpsScan2) {
    if ((gpsScan1 == null) || (gpsScan2 == null)) {
      return 0;
    }

    GeofenceInfo geofenceInfo1 = gpsScan1.getGpsFix();
    GeofenceInfo geofenceInfo2 = gpsScan2.getGpsFix();

    if ((geofenceInfo1 == null) || (geofenceInfo2 == null)) {
      return 0;
    }

    // Location.distanceBetween writes the distance in meters into results[0].
    float[] results = new float[1];
    Location.distanceBetween(geofenceInfo1.getLatitude(),
      geofenceInfo1.getLongitude(),
      geofenceInfo2.getLatitude(),
      geofenceInfo2.getLongitude(), results);
    float distance = results[0];

    int result = 0;
    // The limit is inclusive. With maxDistance 100, a distance of 100 gives 1 and a distance of
    // 150 gives 2.
    if (distance <= maxDistance) {
      result = 1;
    }
    else {
      result = 2;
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

    GpsDistanceScorer that = (GpsDistanceScorer) o;

    if (Float.compare(that.maxDistance, maxDistance) != 0) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Both +0.0f and -0.0f hash to 0, even though equals (via Float.compare) treats them as
    // different. Unequal objects may share a hash, so this stays consistent.
    return (maxDistance != +0.0f ? Float.floatToIntBits(maxDistance) : 0);
  }
}

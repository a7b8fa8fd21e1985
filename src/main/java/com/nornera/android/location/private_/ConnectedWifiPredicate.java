/*
 * Match predicate over two visit snapshots. A null snapshot or a null measure list on either side
 * gives false.
 */
package com.nornera.android.location.private_;

import java.util.Collection;

public class ConnectedWifiPredicate implements MatchPredicate<VisitSnapshot> {

  // True when only the second scan has a connected access point
  @Override
  public boolean matches(VisitSnapshot wifiScan1, VisitSnapshot wifiScan2) {

    if ((wifiScan1 == null) || (wifiScan2 == null)) {
      return false;
    }

    Collection<AccessPointMeasure> ap1 = wifiScan1.getAccessPointMeasures();
    Collection<AccessPointMeasure> ap2 = wifiScan2.getAccessPointMeasures();

    if ((ap1 == null) || (ap2 == null)) {
      return false;
    }

    // The order of the arguments matters. With none connected in the first and one connected in
    // the second, the result is true; with the arguments swapped, it is false. If both have a
    // connected access point, it is also false.
    return !hasConnectedMeasure(ap1) && hasConnectedMeasure(ap2);
  }

  /**
   * Stops at the first connected measure. An empty collection gives false.
   */
  private boolean hasConnectedMeasure(Collection<AccessPointMeasure> apMeasures) {
    for (AccessPointMeasure measure : apMeasures) {
      if (measure.isConnected()) {
        return true;
      }
    }
    return false;
  }

}

/*
 * Maps one Wi-Fi scan to JSON and back: the measured access points, the scan timestamp and
 * optional connection info. toWifiScan builds a VisitSnapshot from AccessPointJson and
 * ConnectedInfoJson entries. The snapshot constructor does the reverse.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

import java.util.ArrayList;
import java.util.Collection;

public class WifiScanJson extends JsonModel {

  @JsonField(key = "ap_measures")
  private Collection<AccessPointJson> apMeasures;

  @JsonField(key = "ts")
  private long timestamp;

  @JsonField(key = "connected_info")
  private ConnectedInfoJson connectedInfo;

  public VisitSnapshot toWifiScan() {
    // A missing measure list is replaced by an empty one on this instance, so the loop below
    // always has something to iterate.
    if (apMeasures == null) {
      this.apMeasures = new ArrayList<>();
    }

    Collection<AccessPointMeasure> accessPointMeasures = new ArrayList<>();

    for (AccessPointJson apMeasure : apMeasures) {
      accessPointMeasures.add(apMeasure.toAccessPointMeasure());
    }

    // Connection info missing from the JSON stays null in the snapshot.
    WifiConnectionInfo wifiConnectionInfo = connectedInfo != null ?
      connectedInfo.toConnectedInfo() :
      null;

    return new VisitSnapshot(accessPointMeasures, wifiConnectionInfo, timestamp);
  }

  public WifiScanJson() {

  }

  /**
   * Null measures are skipped. The snapshot's measure collection itself must not be null.
   */
  public WifiScanJson(VisitSnapshot visitSnapshot) {
    this.apMeasures = new ArrayList<>();
    for (AccessPointMeasure apMeasure : visitSnapshot.getAccessPointMeasures()) {
      if (apMeasure != null) {
        this.apMeasures.add(new AccessPointJson(apMeasure));
      }
    }
    this.timestamp = visitSnapshot.getTimestamp();
    if (visitSnapshot.getConnectedInfo() != null) {
      this.connectedInfo = new ConnectedInfoJson(visitSnapshot.getConnectedInfo());
    }
  }

}

/*
 * Holds one wifi scan: its access point measurements, the connected network info and a timestamp,
 * with null-safe value equality.
 */
package com.nornera.android.location.private_;

import java.util.Collection;

public class VisitSnapshot {

  private Collection<AccessPointMeasure> accessPointMeasures;

  private WifiConnectionInfo connectedInfo;

  private long timestamp;

  public VisitSnapshot(Collection<AccessPointMeasure> accessPointMeasures,
      WifiConnectionInfo connectedInfo,
      long timestamp) {
    // The collection is kept by reference, so later changes to it by the caller show through the
    // getter and change equals and hashCode.
    this.accessPointMeasures = accessPointMeasures;
    this.connectedInfo = connectedInfo;
    this.timestamp = timestamp;
  }

  public Collection<AccessPointMeasure> getAccessPointMeasures() {
    return accessPointMeasures;
  }

  public WifiConnectionInfo getConnectedInfo() {
    return connectedInfo;
  }

  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    VisitSnapshot wifiScan = (VisitSnapshot) o;

    if ( timestamp != wifiScan.timestamp ) {
      return false;
    }
    // Equality is delegated to the collection, so by the collection contracts a List never equals
    // a Set, even with the same elements.
    if ( accessPointMeasures != null ? !accessPointMeasures
        .equals(wifiScan.accessPointMeasures) : wifiScan.accessPointMeasures != null ) {
      return false;
    }
    return connectedInfo != null ? connectedInfo.equals(wifiScan.connectedInfo)
        : wifiScan.connectedInfo == null;

  }

  @Override
  public int hashCode() {
    int result = accessPointMeasures != null ? accessPointMeasures.hashCode() : 0;
    result = 31 * result + ( connectedInfo != null ? connectedInfo.hashCode() : 0 );
    // The timestamp is folded from 64 to 32 bits by xoring its high and low halves.
    result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
    return result;
  }

  @Override
  public String toString() {
    return "WifiScan{" +
        "accessPointMeasures=" + accessPointMeasures +
        ", connectedInfo=" + connectedInfo +
        ", timestamp=" + timestamp +
        '}';
  }
}

/*
 * Bundles what was observed at one moment: an optional GPS snapshot, an optional Wi-Fi snapshot,
 * and the elapsed timestamp. The four constructors differ only in which snapshots they set, so any
 * snapshot not given stays null, and callers must check both getters. equals and hashCode use all
 * three fields.
 */
package com.nornera.android.location.private_;

public class OutdoorFingerprint {

  private LocationSnapshot gpsScan;
  private VisitSnapshot wifiScan;
  /**
   * Always set, whichever constructor is used.
   */
  private long elapsedTimestamp;

  public OutdoorFingerprint(LocationSnapshot gpsScan, long elapsedTimestamp) {
    this.gpsScan = gpsScan;
    this.elapsedTimestamp = elapsedTimestamp;
  }

  public OutdoorFingerprint(VisitSnapshot wifiScan, long elapsedTimestamp) {
    this.wifiScan = wifiScan;
    this.elapsedTimestamp = elapsedTimestamp;
  }

  public OutdoorFingerprint(VisitSnapshot wifiScan, LocationSnapshot gpsScan, long elapsedTimestamp) {
    this.gpsScan = gpsScan;
    this.wifiScan = wifiScan;
    this.elapsedTimestamp = elapsedTimestamp;
  }

  /**
   * Neither snapshot is set, so both getters return null.
   */
  public OutdoorFingerprint(long elapsedTimestamp) {
    this.elapsedTimestamp = elapsedTimestamp;
  }

  public LocationSnapshot getGpsScan() {
    return gpsScan;
  }

  public VisitSnapshot getWifiScan() {
    return wifiScan;
  }

  public long getElapsedTimestamp() {
    return elapsedTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    OutdoorFingerprint that = (OutdoorFingerprint) o;

    // The timestamp is compared first. The same scans taken at different elapsed times are not
    // equal.
    if (elapsedTimestamp != that.elapsedTimestamp) {
      return false;
    }
    if (gpsScan != null ? !gpsScan.equals(that.gpsScan) : that.gpsScan != null) {
      return false;
    }
    return wifiScan != null ? wifiScan.equals(that.wifiScan) : that.wifiScan == null;
  }

  @Override
  public int hashCode() {
    int result = gpsScan != null ? gpsScan.hashCode() : 0;
    result = 31 * result + (wifiScan != null ? wifiScan.hashCode() : 0);
    // Folds the long's high 32 bits into its low 32 bits. For example, 0x100000001 XOR 1 gives
    // 0x100000000, which casts to int 0.
    result = 31 * result + (int) (elapsedTimestamp ^ (elapsedTimestamp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "OutdoorFingerprint{" +
    "gpsScan=" + (gpsScan != null ? gpsScan.toString() : "null") +
    ", wifiScan=" + (wifiScan != null ? wifiScan.toString() : "null") +
    ", elapsedTimestamp=" + elapsedTimestamp +
    '}';
  }
}

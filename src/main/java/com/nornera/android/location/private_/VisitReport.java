/*
 * Groups wifi scan snapshots and location snapshots under one event with a type, a timestamp, a
 * time zone id and a visit id. The no-argument, copy and list constructors stamp the time and time
 * zone from LocationSdkAccessor.getCoreStorage() when they run. The Builder takes both as given,
 * with defaults of 0 and null. Reports sort by eventTimestamp through compareTo, while equals and
 * hashCode cover every field, including the mutable lists.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

import java.util.ArrayList;
import java.util.List;

public class VisitReport implements LocationEvent, Comparable {

  private List<VisitSnapshot> wifiScanList;

  private List<LocationSnapshot> gpsScanList;

  private String eventTimeZone;

  private String eventType;

  private long eventTimestamp;

  private String visitId;

  /**
   * Set to true by addGpsScan; no shown method clears it after construction.
   */
  private boolean currentGps;

  public VisitReport() {
    this.eventType = "localization";
    this.eventTimestamp = LocationSdkAccessor.getCoreStorage().getTime();
    this.eventTimeZone = LocationSdkAccessor.getCoreStorage().getTimeZoneId();
    this.wifiScanList = new ArrayList<>();
    this.gpsScanList = new ArrayList<>();
  }

  /**
   * Appends to the list held by reference, so the change is also seen by any other report that
   * shares the list.
   */
  public void addWifiScan(VisitSnapshot wifiScan) {
    wifiScanList.add(wifiScan);
  }

  public void addGpsScan(LocationSnapshot gpsScan) {
    gpsScanList.add(gpsScan);
    currentGps = true;
  }

  public VisitReport(VisitReport locationEvent) {
    // this() runs first, so a null argument still yields a fresh report with the current time and
    // zone; a non-null argument overwrites them.
    this();
    if ( locationEvent != null ) {
      // The lists are shared rather than copied, so adding a scan to either report changes both.
      this.wifiScanList = locationEvent.getWifiScanList();
      this.gpsScanList = locationEvent.getGpsScanList();
      this.eventTimeZone = locationEvent.getEventTimeZone();
      this.eventType = locationEvent.getEventType();
      this.eventTimestamp = locationEvent.getEventTimestamp();
      this.visitId = locationEvent.getVisitId();
    }
  }

  /**
   * The given lists are stored as they are, and the time and zone are read here at construction
   * rather than passed in.
   */
  public VisitReport(List<VisitSnapshot> wifiScanList,
      List<LocationSnapshot> gpsScanList,
      String eventType,
      boolean currentGps,
      String visitId) {
    this.wifiScanList = wifiScanList;
    this.gpsScanList = gpsScanList;
    this.eventType = eventType;
    this.currentGps = currentGps;
    this.visitId = visitId;
    this.eventTimestamp = LocationSdkAccessor.getCoreStorage().getTime();
    this.eventTimeZone = LocationSdkAccessor.getCoreStorage().getTimeZoneId();
  }

  private VisitReport(Builder builder) {
    // Null lists become empty ArrayLists, so addWifiScan and addGpsScan work on built reports.
    wifiScanList = builder.wifiScanList != null ? builder.wifiScanList : new ArrayList<VisitSnapshot>();
    gpsScanList = builder.gpsScanList != null ? builder.gpsScanList : new ArrayList<LocationSnapshot>();
    eventType = builder.eventType;
    // Unlike the other constructors, this one reads no time: the timestamp is 0 unless
    // setEventTimestamp was called.
    eventTimestamp = builder.eventTimestamp;
    eventTimeZone = builder.eventTimeZone;
    visitId = builder.visitId;
  }

  public List<VisitSnapshot> getWifiScanList() {
    return wifiScanList;
  }

  public List<LocationSnapshot> getGpsScanList() {
    return gpsScanList;
  }

  public String getEventTimeZone() {
    return eventTimeZone;
  }

  @Override
  public int compareTo(Object another) {
    if ( another instanceof VisitReport ) {
      VisitReport locationEventInfo = (VisitReport) another;
      return Long.compare(this.eventTimestamp, locationEventInfo.eventTimestamp);
    }
    return 0;
  }

  public String getEventType() {
    return eventType;
  }

  public long getEventTimestamp() {
    return eventTimestamp;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    VisitReport that = (VisitReport) o;

    if ( eventTimestamp != that.eventTimestamp ) {
      return false;
    }
    if ( currentGps != that.currentGps ) {
      return false;
    }
    if ( !wifiScanList.equals(that.wifiScanList) ) {
      return false;
    }
    if ( !gpsScanList.equals(that.gpsScanList) ) {
      return false;
    }
    if ( eventTimeZone != null ? !eventTimeZone.equals(that.eventTimeZone)
        : that.eventTimeZone != null ) {
      return false;
    }
    if ( visitId != null ? !visitId.equals(that.visitId) : that.visitId != null ) {
      return false;
    }
    return eventType.equals(that.eventType);

  }

  public String getVisitId() {
    return visitId;
  }

  public boolean isCurrentGps() {
    return currentGps;
  }

  public LocationSnapshot getLastGpsScan() {
    // Returns null when there are no scans; otherwise returns the most recently appended one,
    // since appends go to the end of the list.
    if ( gpsScanList.isEmpty() ) {
      return null;
    }
    int lastPosition = gpsScanList.size() - 1;
    return gpsScanList.get(lastPosition);
  }

  @Override
  public int hashCode() {
    int result = wifiScanList.hashCode();
    result = 31 * result + gpsScanList.hashCode();
    result = 31 * result + ( eventTimeZone != null ? eventTimeZone.hashCode() : 0 );
    result = 31 * result + eventType.hashCode();
    result = 31 * result + (int) ( eventTimestamp ^ ( eventTimestamp >>> 32 ) );
    result = 31 * result + ( currentGps ? 1 : 0 );
    result = 31 * result + ( visitId != null ? visitId.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString() {
    return "VisitEvent{" +
        "wifiScanList=" + wifiScanList +
        ", gpsScanList=" + gpsScanList +
        ", eventTimeZone='" + eventTimeZone + '\'' +
        ", eventType='" + eventType + '\'' +
        ", eventTimestamp=" + eventTimestamp +
        ", visitId='" + visitId + '\'' +
        ", currentGps=" + currentGps +
        '}';
  }

  public static class Builder {

    private List<VisitSnapshot> wifiScanList;

    private List<LocationSnapshot> gpsScanList;

    private String eventTimeZone;

    /**
     * The same default type that the no-argument constructor uses.
     */
    private String eventType = "localization";

    private long eventTimestamp;

    private String visitId;

    public Builder setWifiScanList(List<VisitSnapshot> wifiScanList) {
      this.wifiScanList = wifiScanList;
      return this;
    }

    public Builder setGpsScanList(List<LocationSnapshot> gpsScanList) {
      this.gpsScanList = gpsScanList;
      return this;
    }

    public Builder setVisitId(String visitId) {
      this.visitId = visitId;
      return this;
    }

    public Builder setEventTimeZone(String eventTimeZone) {
      this.eventTimeZone = eventTimeZone;
      return this;
    }

    public Builder setEventType(String eventType) {
      this.eventType = eventType;
      return this;
    }

    public Builder setEventTimestamp(long eventTimestamp) {
      this.eventTimestamp = eventTimestamp;
      return this;
    }

    public VisitReport build() {
      return new VisitReport(this);
    }
  }
}

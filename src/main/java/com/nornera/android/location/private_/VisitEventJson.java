/*
 * Maps a whole visit event to JSON and back: lists of Wi-Fi and GPS scans plus time zone, event
 * type, event timestamp and visit id. toVisit turns each WifiScanJson and GpsScanJson into a
 * snapshot and builds a VisitReport. The VisitReport constructor does the reverse, and the
 * JSONObject constructor fills the fields by parsing.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.data.JsonModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VisitEventJson extends JsonModel {

  @JsonField(key = "wifi_scans")
  private List<WifiScanJson> wifiScans;

  @JsonField(key = "gps_scans")
  private List<GpsScanJson> gpsScans;

  @JsonField(key = "time_zone")
  private String timeZone;

  @JsonField(key = "event_type")
  private String eventType;

  @JsonField(key = "event_ts")
  private long eventTimestamp;

  @JsonField(key = "visit_id")
  private String visitId;

  /**
   * Both lists must be non-null, because they are looped over directly. Snapshot order follows the
   * JSON array order.
   */
  public VisitReport toVisit() {

    List<VisitSnapshot> visitSnapshots = new ArrayList<>();
    List<LocationSnapshot> locationSnapshots = new ArrayList<>();

    for (WifiScanJson wifiScanJson : wifiScans) {
      visitSnapshots.add(wifiScanJson.toWifiScan());
    }

    for (GpsScanJson gpsScanJson : gpsScans) {
      locationSnapshots.add(gpsScanJson.toGpsScan());
    }

    return new VisitReport.Builder()
      .setWifiScanList(visitSnapshots)
      .setGpsScanList(locationSnapshots)
      .setEventTimestamp(eventTimestamp)
      .setEventTimeZone(timeZone)
      .setEventType(eventType)
      .setVisitId(visitId)
      .build();
  }

  /**
   * Starts with empty lists, so a fresh instance converts to a report with no scans instead of
   * failing.
   */
  public VisitEventJson() {
    wifiScans = new ArrayList<>();
    gpsScans = new ArrayList<>();
  }

  public VisitEventJson(JSONObject jsonObject) throws JsonMappingException {
    // Must come before parsing so that the lists exist first. A parse failure is thrown as
    // JsonMappingException.
    this();
    parseFromJSON(jsonObject);
  }

  /**
   * The report's two lists must be non-null. Scans are wrapped in their original order.
   */
  public VisitEventJson(VisitReport visitReport) {
    List<WifiScanJson> wifiScans = new ArrayList<>();
    List<GpsScanJson> gpsScans = new ArrayList<>();

    for (VisitSnapshot visitSnapshot : visitReport.getWifiScanList()) {
      wifiScans.add(new WifiScanJson(visitSnapshot));
    }

    for (LocationSnapshot locationSnapshot : visitReport.getGpsScanList()) {
      gpsScans.add(new GpsScanJson(locationSnapshot));
    }

    this.wifiScans = wifiScans;
    this.gpsScans = gpsScans;
    timeZone = visitReport.getEventTimeZone();
    eventType = visitReport.getEventType();
    eventTimestamp = visitReport.getEventTimestamp();
    visitId = visitReport.getVisitId();
  }

}

/*
 * Carries one access point measurement to and from its JSON form, with each field bound to a short
 * key through JsonField for the JsonModel base class. toAccessPointMeasure copies the fields into
 * an AccessPointMeasure through its builder, and the copying constructor reads them back from one.
 * The no-argument constructor leaves all fields at their Java defaults: null, 0 or false.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

public class AccessPointJson extends JsonModel {

  @JsonField(key = "bssid")
  private String bssid;

  @JsonField(key = "ssid")
  private String ssid;

  @JsonField(key = "level")
  private int level;

  @JsonField(key = "con")
  private boolean connected;

  @JsonField(key = "auth")
  private boolean authenticated;

  /**
   * Boxed Long, so it can be null. It is passed through unchanged in both directions.
   */
  @JsonField(key = "ap_ts")
  private Long timestamp;

  @JsonField(key = "venue_name")
  private String venueName;

  /**
   * A missing level or flag arrives here as 0 or false, not as an absent value.
   */
  public AccessPointMeasure toAccessPointMeasure() {
    return new AccessPointMeasure.AccessPointMeasureBuilder()
      .setBssid(bssid)
      .setSsid(ssid)
      .setLevel(level)
      .setConnected(connected)
      .setAuthenticated(authenticated)
      .setTimestamp(timestamp)
      .setVenueName(venueName)
      .build();
  }

  public AccessPointJson() {

  }

  public AccessPointJson(AccessPointMeasure accessPointMeasure) {
    this.bssid = accessPointMeasure.getBssid();
    this.ssid = accessPointMeasure.getSsid();
    this.level = accessPointMeasure.getLevel();
    this.connected = accessPointMeasure.isConnected();
    this.authenticated = accessPointMeasure.isAuthenticated();
    this.timestamp = accessPointMeasure.getTimestamp();
    this.venueName = accessPointMeasure.getVenueName();
  }
}

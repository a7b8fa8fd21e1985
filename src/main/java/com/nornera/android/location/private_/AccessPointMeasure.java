/*
 * Immutable value object for one access point seen in a scan. Instances are made only through
 * AccessPointMeasureBuilder, because the constructor is private. fromAccessPoint and
 * fromAccessPoints build them from NetworkScanResult objects, and the JSON layer builds them from
 * parsed fields. equals and hashCode cover all seven fields, so measures can be compared and kept
 * in hash-based collections.
 */
package com.nornera.android.location.private_;

import java.util.ArrayList;
import java.util.Collection;

public class AccessPointMeasure {

  private String bssid;
  private String ssid;
  private int level;
  private Long timestamp;
  private boolean connected;
  private boolean authenticated;
  private String venueName;

  /**
   * Copies each NetworkScanResult field one to one. The only renamed field is
   * isAuthenticationEnabled, which becomes authenticated.
   */
  public static AccessPointMeasure fromAccessPoint(NetworkScanResult bssidInfo) {
    return new AccessPointMeasureBuilder()
      .setBssid(bssidInfo.getBssid())
      .setSsid(bssidInfo.getSsid())
      .setLevel(bssidInfo.getLevel())
      .setTimestamp(bssidInfo.getTimestamp())
      .setConnected(bssidInfo.isConnected())
      .setAuthenticated(bssidInfo.isAuthenticationEnabled())
      .setVenueName(bssidInfo.getVenueName())
      .build();
  }

  public String getBssid() {
    return bssid;
  }

  public String getSsid() {
    return ssid;
  }

  public int getLevel() {
    return level;
  }

  public Long getTimestamp() {
    return timestamp;
  }

  public boolean isConnected() {
    return connected;
  }

  /**
   * Two measures are equal only when all seven fields match, including the timestamp. The same
   * access point scanned at two different times therefore gives two unequal measures. Null strings
   * and a null timestamp equal only null.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AccessPointMeasure that = (AccessPointMeasure) o;

    if (level != that.level) {
      return false;
    }
    if (connected != that.connected) {
      return false;
    }
    if (authenticated != that.authenticated) {
      return false;
    }
    if (bssid != null ? !bssid.equals(that.bssid) : that.bssid != null) {
      return false;
    }
    if (ssid != null ? !ssid.equals(that.ssid) : that.ssid != null) {
      return false;
    }
    if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) {
      return false;
    }
    return venueName != null ? venueName.equals(that.venueName) : that.venueName == null;
  }

  public boolean isAuthenticated() {
    return authenticated;
  }

  public String getVenueName() {
    return venueName;
  }

  /**
   * Uses the same seven fields as equals, so equal measures hash alike. Example with every
   * reference field null, level 5 and both flags false: 0, then 0, then 5, then 155, then 4805,
   * then 148955, then 4617605.
   */
  @Override
  public int hashCode() {
    int result = bssid != null ? bssid.hashCode() : 0;
    result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
    result = 31 * result + level;
    result = 31 * result + (timestamp != null ? timestamp.hashCode() : 0);
    result = 31 * result + (connected ? 1 : 0);
    result = 31 * result + (authenticated ? 1 : 0);
    result = 31 * result + (venueName != null ? venueName.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AccessPointMeasure{" +
      "bssid='" + bssid + '\'' +
      ", ssid='" + ssid + '\'' +
      ", level=" + level +
      ", timestamp=" + timestamp +
      ", connected=" + connected +
      ", authenticated=" + authenticated +
      ", venueName='" + venueName + '\'' +
      '}';
  }

  /**
   * Copies the builder's current values. Later setter calls on the builder do not reach a measure
   * that was already built.
   */
  private AccessPointMeasure(AccessPointMeasureBuilder accessPointMeasureBuilder) {
    this.bssid = accessPointMeasureBuilder.bssid;
    this.ssid = accessPointMeasureBuilder.ssid;
    this.level = accessPointMeasureBuilder.level;
    this.timestamp = accessPointMeasureBuilder.timestamp;
    this.connected = accessPointMeasureBuilder.connected;
    this.authenticated = accessPointMeasureBuilder.authenticated;
    this.venueName = accessPointMeasureBuilder.venueName;
  }

  /**
   * Keeps input order and skips null entries, so three results with one null give a list of two.
   * The input collection itself must not be null, because the for-each loop would throw. An empty
   * input gives a new empty list.
   */
  public static Collection<AccessPointMeasure> fromAccessPoints(Collection<NetworkScanResult> networkScanResults) {

    Collection<AccessPointMeasure> result = new ArrayList<>();

    for (NetworkScanResult scanResult : networkScanResults) {
      if (scanResult != null) {
        result.add(AccessPointMeasure.fromAccessPoint(scanResult));
      }
    }

    return result;
  }

  /**
   * Any field that is never set keeps its Java default: null, 0 or false. Setters return the
   * builder so calls can be chained in any order.
   */
  public static class AccessPointMeasureBuilder {

    private String bssid;
    private String ssid;
    private int level;
    private Long timestamp;
    private boolean connected;
    private boolean authenticated;
    private String venueName;

    public AccessPointMeasureBuilder setBssid(String bssid) {
      this.bssid = bssid;
      return this;
    }

    public AccessPointMeasureBuilder setSsid(String ssid) {
      this.ssid = ssid;
      return this;
    }

    public AccessPointMeasureBuilder setVenueName(String venueName) {
      this.venueName = venueName;
      return this;
    }

    public AccessPointMeasureBuilder setLevel(int level) {
      this.level = level;
      return this;
    }

    public AccessPointMeasureBuilder setAuthenticated(boolean authenticated) {
      this.authenticated = authenticated;
      return this;
    }

    public AccessPointMeasureBuilder setTimestamp(Long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public AccessPointMeasureBuilder setConnected(boolean connected) {
      this.connected = connected;
      return this;
    }

    /**
     * Each call creates a new instance from the builder's current state, so one builder can
     * produce several measures.
     */
    public AccessPointMeasure build() {
      return new AccessPointMeasure(this);
    }
  }
}

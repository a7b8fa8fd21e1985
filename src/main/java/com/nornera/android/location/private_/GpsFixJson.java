/*
 * Maps a GPS fix's latitude and longitude to and from JSON. It converts to a new GeofenceInfo and
 * back.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

public class GpsFixJson extends JsonModel {

  @JsonField(key = "lat")
  private double latitude;

  @JsonField(key = "lng")
  private double longitude;

  public GeofenceInfo toPoint() {
    return new GeofenceInfo(latitude, longitude);
  }

  public GpsFixJson() {

  }

  public GpsFixJson(GeofenceInfo geofenceInfo) {
    this.latitude = geofenceInfo.getLatitude();
    this.longitude = geofenceInfo.getLongitude();
  }

}

/*
 * Maps a location snapshot to JSON and back. Accuracy and timestamp are always copied. The nested
 * fix and address are optional objects handled by GpsFixJson and AddressJson.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

public class GpsScanJson extends JsonModel {

  @JsonField(key = "gps_acc")
  private float accuracy;

  @JsonField(key = "gps_ts")
  private long timestamp;

  @JsonField(key = "gps_fix")
  private GpsFixJson gpsFix;

  @JsonField(key = "address")
  private AddressJson address;

  public LocationSnapshot toGpsScan() {
    LocationSnapshot.Builder builder = new LocationSnapshot.Builder()
      .setAccuracy(accuracy)
      .setTimestamp(timestamp);

    // A fix or address absent from the JSON is never set on the builder, so the snapshot's builder
    // defaults apply.
    if (gpsFix != null) {
      builder.setGpsFix(gpsFix.toPoint());
    }
    if (address != null) {
      builder.setAddress(address.toSerializableAddress());
    }

    return builder.build();
  }

  public GpsScanJson() {

  }

  /**
   * Nested JSON objects are created only when the snapshot has that part, so null stays null in
   * both directions.
   */
  public GpsScanJson(LocationSnapshot locationSnapshot) {
    this.accuracy = locationSnapshot.getAccuracy();
    this.timestamp = locationSnapshot.getTimestamp();
    if (locationSnapshot.getGpsFix() != null) {
      this.gpsFix = new GpsFixJson(locationSnapshot.getGpsFix());
    }
    if (locationSnapshot.getAddress() != null) {
      this.address = new AddressJson(locationSnapshot.getAddress());
    }
  }

}

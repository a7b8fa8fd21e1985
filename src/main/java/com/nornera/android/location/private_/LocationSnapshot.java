/*
 * Holds one position reading: coordinates as a GeofenceInfo, an accuracy, a timestamp and an
 * optional address. fromLocation and toLocation convert to and from android.location.Location,
 * building through the Builder and the private constructor. Only the address can change after
 * construction.
 */
package com.nornera.android.location.private_;

import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.models.SerializableAddress;

public class LocationSnapshot {

  private GeofenceInfo gpsFix;

  private float accuracy;

  private long timestamp;

  private SerializableAddress address;

  /**
   * The Location must be non-null. The address is left null, so it has to be set afterwards with
   * setAddress if needed.
   */
  public static LocationSnapshot fromLocation(Location location) {
    return new LocationSnapshot.Builder()
        .setGpsFix(new GeofenceInfo(location.getLatitude(), location.getLongitude()))
        .setAccuracy(location.getAccuracy())
        .setTimestamp(location.getTime())
        .build();
  }

  /**
   * The rebuilt Location always gets the network provider name, whatever the source, and carries
   * only coordinates, accuracy and time. The snapshot must have a non-null gpsFix, or this throws
   * NullPointerException.
   */
  public static Location toLocation(LocationSnapshot snapshot) {
    Location location = new Location(LocationManager.NETWORK_PROVIDER);
    location.setLatitude(snapshot.getGpsFix().getLatitude());
    location.setLongitude(snapshot.getGpsFix().getLongitude());
    location.setAccuracy(snapshot.getAccuracy());
    location.setTime(snapshot.getTimestamp());

    return location;
  }

  private LocationSnapshot(Builder builder) {
    gpsFix = builder.gpsFix;
    accuracy = builder.accuracy;
    timestamp = builder.timestamp;
    address = builder.address;
  }

  public GeofenceInfo getGpsFix() {
    return gpsFix;
  }

  public float getAccuracy() {
    return accuracy;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public SerializableAddress getAddress() {
    return address;
  }

  /**
   * This is the only mutator, and the address takes part in equals and hashCode. Changing it while
   * the snapshot sits in a hash-based collection makes the snapshot unfindable there.
   */
  public void setAddress(SerializableAddress address) {
    this.address = address;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    LocationSnapshot gpsScan = (LocationSnapshot) o;

    // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
    if ( Float.compare(gpsScan.accuracy, accuracy) != 0 ) {
      return false;
    }
    if ( timestamp != gpsScan.timestamp ) {
      return false;
    }
    if ( gpsFix != null ? !gpsFix.equals(gpsScan.gpsFix) : gpsScan.gpsFix != null ) {
      return false;
    }
    return address != null ? address.equals(gpsScan.address) : gpsScan.address == null;

  }

  @Override
  public int hashCode() {
    int result = gpsFix != null ? gpsFix.hashCode() : 0;
    result = 31 * result + ( accuracy != +0.0f ? Float.floatToIntBits(accuracy) : 0 );
    // The 64-bit timestamp is folded into an int by xoring its high and low halves.
    result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
    result = 31 * result + ( address != null ? address.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString() {
    return "GpsScan{" +
        "gpsFix=" + ( gpsFix != null ? gpsFix.toString() : "null" ) +
        ", accuracy=" + accuracy +
        ", timestamp=" + timestamp +
        ", address=" + ( address != null ? address.toString() : "null" ) +
        '}';
  }

  /**
   * Builder fields that are never set stay null or 0 in the built snapshot; no field is validated.
   */
  public static class Builder {

    private GeofenceInfo gpsFix;

    private float accuracy;

    private long timestamp;

    private SerializableAddress address;

    public Builder setGpsFix(GeofenceInfo gpsFix) {
      this.gpsFix = gpsFix;
      return this;
    }

    public Builder setAccuracy(float accuracy) {
      this.accuracy = accuracy;
      return this;
    }

    public Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder setAddress(SerializableAddress address) {
      this.address = address;
      return this;
    }

    public LocationSnapshot build() {
      return new LocationSnapshot(this);
    }
  }
}

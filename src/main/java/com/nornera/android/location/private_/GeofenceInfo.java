/*
 * Holds a latitude and longitude pair that cannot change after construction, with value equality,
 * so two instances built from the same coordinates are equal and hash alike.
 */
package com.nornera.android.location.private_;

public class GeofenceInfo {

  private double latitude;

  private double longitude;

  public GeofenceInfo(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    GeofenceInfo gpsFix = (GeofenceInfo) o;

    // Double.compare counts NaN as equal to NaN and 0.0 as unequal to -0.0, which matches the
    // bit-based hashCode.
    if ( Double.compare(gpsFix.latitude, latitude) != 0 ) {
      return false;
    }
    if ( Double.compare(gpsFix.longitude, longitude) != 0 ) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result;
    long temp;
    temp = Double.doubleToLongBits(latitude);
    // Folds the 64-bit pattern into an int by xoring its high and low halves, as Double.hashCode
    // does.
    result = (int) ( temp ^ ( temp >>> 32 ) );
    temp = Double.doubleToLongBits(longitude);
    result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
    return result;
  }

  @Override
  public String toString() {
    return "GpsFix{" +
        "latitude=" + latitude +
        ", longitude=" + longitude +
        '}';
  }

}

package com.nornera.android.location.private_;

import android.location.Location;

import java.util.Collection;

import com.nornera.android.location.LocationEvent;

/**
 * Carries a geofence transition: the triggering location, the transition type and the matching
 * stored specs.
 */
public class GeofenceTransitionEvent implements LocationEvent
{

  private Location location;

  private int transitionType;

  private Collection<GeofenceSpec> geofences;

  public GeofenceTransitionEvent(Location location, int transitionType, Collection<GeofenceSpec> geofences)
  {
    super();
    this.transitionType = transitionType;
    this.location = location;
    this.geofences = geofences;
  }

  /**
   * @return the transitionType
   */
  public int getTransitionType()
  {
    return transitionType;
  }

  /**
   * @return the location
   */
  public Location getLocation()
  {
    return location;
  }

  /**
   * @return the geofences
   */
  public Collection<GeofenceSpec> getGeofences()
  {
    return geofences;
  }

  /**
   * Two events are equal when the transition type, location and geofence collection all match,
   * with null treated as equal to null. hashCode uses the same fields so the two stay consistent.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o) { return true; }
    if (o == null || GeofenceTransitionEvent.class != o.getClass()) { return false; }

    GeofenceTransitionEvent that = (GeofenceTransitionEvent) o;

    if (transitionType != that.transitionType) { return false; }
    if (location != null ? !location.equals(that.location) : that.location != null) { return false; }
    return !(geofences != null ? !geofences.equals(that.geofences) : that.geofences != null);

  }

  @Override
  public int hashCode()
  {
    int result = transitionType;
    result = 31 * result + (location != null ? location.hashCode() : 0);
    result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
    return result;
  }

}

/*
 * Outcome published to a caller's callback after geofences are added (type 1) or removed (type 2),
 * with the affected specs.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

import java.util.Collection;

public class GeofenceUpdate implements LocationEvent
{

  private Collection<GeofenceSpec> geofences;
  private int type;

  public GeofenceUpdate(int type, Collection<GeofenceSpec> geofences)
  {
    this.type = type;
    this.geofences = geofences;
  }
}

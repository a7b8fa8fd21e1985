/*
 * Event pairing an operation type code with a collection of geofences, both set once in the
 * constructor; only the geofences have a getter.
 */
package com.nornera.android.location.private_;

import java.util.Collection;

import com.nornera.android.location.LocationEvent;

public class GeofenceResult implements LocationEvent
{

  private int operationType;
  private Collection<GeofenceSpec> geofences;

  public GeofenceResult(int operationType,
                        Collection<GeofenceSpec> geofences)
  {
    super();
    this.operationType = operationType;
    this.geofences = geofences;
  }

  public Collection<GeofenceSpec> getGeofences()
  {
    return geofences;
  }

}

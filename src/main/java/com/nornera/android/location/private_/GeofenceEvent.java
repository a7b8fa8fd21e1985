/*
 * Event asking the geofence component to change its registrations: GeofenceManager adds the specs
 * for type 1 and removes them for type 2. The collection and the callback travel with the event so
 * that the outcome reaches the original requester.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.LocationResultCallback;

import java.util.Collection;

public class GeofenceEvent
      implements LocationEvent
{

  /**
   * Action code. GeofenceManager handles only 1 (add) and 2 (remove), and ignores any other value.
   */
  private int type;
  private LocationResultCallback<GeofenceUpdate> callback;
  private Collection<GeofenceSpec> geofences;

  public GeofenceEvent(int type, Collection<GeofenceSpec> geofences,
                       LocationResultCallback<GeofenceUpdate> callback)
  {
    this.type = type;
    this.callback = callback;
    this.geofences = geofences;
  }

  public LocationResultCallback<GeofenceUpdate> getCallback()
  {
    return callback;
  }

  public Collection<GeofenceSpec> getGeofences()
  {
    return geofences;
  }

  public int getType()
  {
    return type;
  }
}

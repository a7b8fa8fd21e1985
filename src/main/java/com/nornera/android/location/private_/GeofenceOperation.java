/*
 * GeofenceOperation is created only through GeofenceOperationBuilder. Each setter stores one value
 * and returns the builder for chaining, and build copies the stored values into a new operation
 * that exposes them through getters alone. Without a setType call the type is 0, and callbacks and
 * geofences left unset stay null.
 */
package com.nornera.android.location.private_;

import java.util.Collection;

import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.OperationCallback;

/**
 * A request on the event bus handled by GeofenceRegistry. Type 1 adds geofences. Type 2 removes
 * them by event callback owner when eventCallback is set, otherwise by the given geofences. Other
 * types are ignored.
 */
public class GeofenceOperation implements LocationEvent
{

  private int type;
  private OperationCallback<GeofenceResult> resultCallback;
  private OperationCallback<GeofenceTransitionEvent> eventCallback;
  private Collection<GeofenceSpec> geofences;

  public OperationCallback<GeofenceTransitionEvent> getEventCallback()
  {
    return eventCallback;
  }

  public OperationCallback<GeofenceResult> getResultCallback()
  {
    return resultCallback;
  }

  public Collection<GeofenceSpec> getGeofences()
  {
    return geofences;
  }

  public int getType()
  {
    return type;
  }

  /**
   * Private, so build is the only way to create an operation.
   */
  private GeofenceOperation(GeofenceOperationBuilder builder)
  {
    type = builder.type;
    resultCallback = builder.resultCallback;
    eventCallback = builder.eventCallback;
    geofences = builder.geofences;
  }

  public static class GeofenceOperationBuilder
  {
    private int type;
    private OperationCallback<GeofenceResult> resultCallback;
    private OperationCallback<GeofenceTransitionEvent> eventCallback;
    private Collection<GeofenceSpec> geofences;

    public GeofenceOperationBuilder()
    {
      super();
    }

    public GeofenceOperationBuilder setType(int type)
    {
      this.type = type;
      return this;
    }

    public GeofenceOperationBuilder setResultCallback(OperationCallback<GeofenceResult> resultCallback)
    {
      this.resultCallback = resultCallback;
      return this;
    }

    public GeofenceOperationBuilder setEventCallback(OperationCallback<GeofenceTransitionEvent> eventCallback)
    {
      this.eventCallback = eventCallback;
      return this;
    }

    public GeofenceOperationBuilder setGeofences(Collection<GeofenceSpec> geofences)
    {
      this.geofences = geofences;
      return this;
    }

    public GeofenceOperation build()
    {
      // Each call returns a new operation, so later setter calls don't change ones already built,
      // though the geofence collection is shared rather than copied.
      return new GeofenceOperation(this);
    }
  }
}

/*
 * Immutable description of one geofence, assembled through the nested GeofenceSpecBuilder and read
 * by GeofenceManager when it builds Play services requests. Every field is boxed, so null means
 * the builder never set it. equals and hashCode cover all ten fields in the same order, which
 * keeps them consistent for use in hash-based collections.
 */
package com.nornera.android.location.private_;

public class GeofenceSpec
{

  private final String requestId;
  private final Double latitude;
  private final Double longitude;
  private final Double radius;
  /**
   * Absolute time on the SystemClock.elapsedRealtime clock. GeofenceManager subtracts the current
   * elapsedRealtime to get a duration.
   */
  private final Long expirationTime;
  private final Integer loiteringDelay;
  /**
   * Besides being given to the Geofence, GeofenceManager uses this value as the key for grouping
   * specs and as the initial trigger of each group's request.
   */
  private final Integer transitionTypes;
  private final Integer notificationResponsiveness;
  private final Integer initialTriggers;
  private final Integer dwellDelay;

  /**
   * Each call returns a fresh builder with every field null.
   */
  public static GeofenceSpecBuilder builder()
  {
    return new GeofenceSpecBuilder();
  }

  public String getRequestId()
  {
    return requestId;
  }

  public Double getLatitude()
  {
    return latitude;
  }

  public Double getLongitude()
  {
    return longitude;
  }

  public Double getRadius()
  {
    return radius;
  }

  public Long getExpirationTime()
  {
    return expirationTime;
  }

  /**
   * Requires the exact same class, so an instance of a subclass never equals a GeofenceSpec.
   * Fields are compared with equals, and null equals only null. Because Double.equals is used, 0.0
   * and -0.0 differ while NaN equals NaN.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || GeofenceSpec.class != o.getClass())
    {
      return false;
    }

    GeofenceSpec that = (GeofenceSpec) o;

    if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null)
    {
      return false;
    }
    if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
    {
      return false;
    }
    if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
    {
      return false;
    }
    if (radius != null ? !radius.equals(that.radius) : that.radius != null)
    {
      return false;
    }
    if (expirationTime != null ? !expirationTime.equals(that.expirationTime) : that.expirationTime != null)
    {
      return false;
    }
    if (loiteringDelay != null ? !loiteringDelay.equals(that.loiteringDelay) : that.loiteringDelay != null)
    {
      return false;
    }
    if (transitionTypes != null ? !transitionTypes.equals(that.transitionTypes) : that.transitionTypes != null)
    {
      return false;
    }
    if (notificationResponsiveness != null ? !notificationResponsiveness.equals(that.notificationResponsiveness) : that.notificationResponsiveness != null)
    {
      return false;
    }
    if (initialTriggers != null ? !initialTriggers.equals(that.initialTriggers) : that.initialTriggers != null)
    {
      return false;
    }
    return dwellDelay != null ? dwellDelay.equals(that.dwellDelay) : that.dwellDelay == null;

  }

  public Integer getLoiteringDelay()
  {
    return loiteringDelay;
  }

  public Integer getTransitionTypes()
  {
    return transitionTypes;
  }

  public Integer getNotificationResponsiveness()
  {
    return notificationResponsiveness;
  }

  @Override
  public int hashCode()
  {
    // Starts from requestId and folds in each later field as 31*result plus its hash. A null field
    // contributes 0. Example: if only requestId is set, the result is its hash multiplied by 31
    // nine times, overflowing freely.
    int result = requestId != null ? requestId.hashCode() : 0;
    result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
    result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
    result = 31 * result + (radius != null ? radius.hashCode() : 0);
    result = 31 * result + (expirationTime != null ? expirationTime.hashCode() : 0);
    result = 31 * result + (loiteringDelay != null ? loiteringDelay.hashCode() : 0);
    result = 31 * result + (transitionTypes != null ? transitionTypes.hashCode() : 0);
    result = 31 * result + (notificationResponsiveness != null ? notificationResponsiveness.hashCode() : 0);
    result = 31 * result + (initialTriggers != null ? initialTriggers.hashCode() : 0);
    result = 31 * result + (dwellDelay != null ? dwellDelay.hashCode() : 0);
    return result;
  }

  public Integer getInitialTriggers()
  {
    return initialTriggers;
  }

  public Integer getDwellDelay()
  {
    return dwellDelay;
  }

  /**
   * Mutable builder with public fields and fluent setters that box primitive arguments. Unset
   * fields stay null. build() can be called repeatedly, and each call snapshots the current
   * values.
   */
  public static class GeofenceSpecBuilder
  {

    public String requestId;
    public Double latitude;
    public Double longitude;
    public Double radius;
    public Long expirationTime;
    public Integer loiteringDelay;
    public Integer transitionTypes;
    public Integer notificationResponsiveness;
    public Integer initialTriggers;
    public Integer dwellDelay;

    public GeofenceSpec build()
    {
      return new GeofenceSpec(this);
    }

    public GeofenceSpecBuilder withLongitude(double longitude)
    {
      this.longitude = longitude;
      return this;
    }

    public GeofenceSpecBuilder withRadius(double radius)
    {
      this.radius = radius;
      return this;
    }

    public GeofenceSpecBuilder withInitialTriggers(int initialTriggers)
    {
      this.initialTriggers = initialTriggers;
      return this;
    }

    public GeofenceSpecBuilder withDwellDelay(int dwellDelay)
    {
      this.dwellDelay = dwellDelay;
      return this;
    }

    public GeofenceSpecBuilder withRequestId(String requestId)
    {
      this.requestId = requestId;
      return this;
    }

    public GeofenceSpecBuilder withNotificationResponsiveness(int notificationResponsiveness)
    {
      this.notificationResponsiveness = notificationResponsiveness;
      return this;
    }

    public GeofenceSpecBuilder withTransitionTypes(int transitionTypes)
    {
      this.transitionTypes = transitionTypes;
      return this;
    }

    public GeofenceSpecBuilder withLatitude(double latitude)
    {
      this.latitude = latitude;
      return this;
    }

    public GeofenceSpecBuilder withExpirationTime(long expirationTime)
    {
      this.expirationTime = expirationTime;
      return this;
    }

    public GeofenceSpecBuilder withLoiteringDelay(int loiteringDelay)
    {
      this.loiteringDelay = loiteringDelay;
      return this;
    }
  }

  /**
   * Copies every builder field, so later changes to the builder do not affect specs already built.
   */
  private GeofenceSpec(GeofenceSpecBuilder builder)
  {
    this.requestId = builder.requestId;
    this.latitude = builder.latitude;
    this.longitude = builder.longitude;
    this.radius = builder.radius;
    this.expirationTime = builder.expirationTime;
    this.loiteringDelay = builder.loiteringDelay;
    this.transitionTypes = builder.transitionTypes;
    this.notificationResponsiveness = builder.notificationResponsiveness;
    this.initialTriggers = builder.initialTriggers;
    this.dwellDelay = builder.dwellDelay;
  }
}

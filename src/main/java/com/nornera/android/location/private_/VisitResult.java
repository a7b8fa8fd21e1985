/*
 * Result of a visit lookup: a set of places and an event type. It is created through
 * VisitResultBuilder and compared by both fields.
 */
package com.nornera.android.location.private_;

import java.util.Set;

public class VisitResult {

  /**
   * The builder's set is stored by reference, with no copy.
   */
  private Set<Place> placeSet;

  private String eventType;

  public Set<Place> getPlaceSet() {
    return placeSet;
  }

  public String getEventType() {
    return eventType;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    VisitResult that = (VisitResult) o;

    // Null fields equal only null. Place sets are compared with Set.equals, which depends on
    // Place.equals.
    if (placeSet != null ? !placeSet.equals(that.placeSet) : that.placeSet != null) {
      return false;
    }
    return eventType != null ? eventType.equals(that.eventType) : that.eventType == null;

  }

  @Override
  public int hashCode() {
    int result = placeSet != null ? placeSet.hashCode() : 0;
    result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VisitResult{" +
      "placeSet=" + placeSet +
      ", eventType=" + eventType +
      '}';
  }

  /**
   * Takes the builder's current values. Changes made to the builder later do not reach this
   * result.
   */
  public VisitResult(VisitResultBuilder builder) {
    this.placeSet = builder.placeSet;
    this.eventType = builder.eventType;
  }

  /**
   * Both fields stay null unless set. VisitResultJson sets only the place set and leaves the event
   * type to the caller.
   */
  public static class VisitResultBuilder {

    private Set<Place> placeSet;

    private String eventType;

    public VisitResultBuilder setPlaceSet(Set<Place> placeSet) {
      this.placeSet = placeSet;
      return this;
    }

    public VisitResultBuilder setEventType(String eventType) {
      this.eventType = eventType;
      return this;
    }

    public VisitResult build() {

      return new VisitResult(this);
    }
  }
}

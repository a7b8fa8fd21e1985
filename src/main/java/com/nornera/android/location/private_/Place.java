/*
 * Immutable holder for a recognized place: id, name, labels and a reliability value. It is built
 * only through PlaceBuilder, and equals and hashCode cover all four fields.
 */
package com.nornera.android.location.private_;

import java.util.Set;

public class Place {

  private String id;

  private String name;

  /**
   * The same Set instance passed to the builder, not a copy. If the caller later changes that set,
   * this place's equality and hash change too, which can lose it inside a HashSet.
   */
  private Set<String> labelSet;

  /**
   * 0 unless the builder sets it.
   */
  private int reliability;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public Set<String> getLabelSet() {
    return labelSet;
  }

  public int getReliability() {
    return reliability;
  }

  /**
   * Two places are equal only when id, name, label set and reliability all match. Null fields
   * equal only null.
   */
  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    Place place = (Place) o;

    if (reliability != place.reliability) {
      return false;
    }
    if (id != null ? !id.equals(place.id) : place.id != null) {
      return false;
    }
    if (name != null ? !name.equals(place.name) : place.name != null) {
      return false;
    }
    return labelSet != null ? labelSet.equals(place.labelSet) : place.labelSet == null;

  }

  @Override
  public int hashCode() {
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (labelSet != null ? labelSet.hashCode() : 0);
    result = 31 * result + reliability;
    return result;
  }

  @Override
  public String toString() {
    return "Place{" +
      "id='" + id + '\'' +
      ", name='" + name + '\'' +
      ", labelSet=" + labelSet +
      ", reliability=" + reliability +
      '}';
  }

  /**
   * Private, so PlaceBuilder.build is the only way to create a Place.
   */
  private Place(PlaceBuilder placeBuilder) {

    this.id = placeBuilder.id;
    this.name = placeBuilder.name;
    this.labelSet = placeBuilder.labelSet;
    this.reliability = placeBuilder.reliability;
  }

  /**
   * Unset strings and the label set stay null. Reliability defaults to 0. The builder can be
   * reused, and each build call gives a new Place from the current values.
   */
  public static class PlaceBuilder {

    private String id;

    private String name;

    private Set<String> labelSet;

    private int reliability = 0;

    public PlaceBuilder setId(String id) {
      this.id = id;
      return this;
    }

    public PlaceBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public PlaceBuilder setLabelSet(Set<String> labelSet) {
      this.labelSet = labelSet;
      return this;
    }

    public PlaceBuilder setReliability(int reliability) {
      this.reliability = reliability;
      return this;
    }

    public Place build() {
      return new Place(this);
    }
  }
}

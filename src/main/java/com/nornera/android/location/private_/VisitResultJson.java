/*
 * Maps place results to and from data structures. buildVisitResult parses a JSON object into the
 * places field and turns each label into a Place. toJsonMap flattens a VisitResult into a map of
 * Serializable values.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.data.JsonModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class VisitResultJson extends JsonModel {

  @JsonField(key = "places")
  Set<VisitLabel> places;

  public VisitResult.VisitResultBuilder buildVisitResult(JSONObject jsonObject) throws JsonMappingException {
    // Fills the places field from the JSON, so this method changes this object. After parsing,
    // places must be non-null for the loop below.
    parseFromJSON(jsonObject);

    // A HashSet, so labels that convert to equal Place objects collapse into one.
    Set<Place> placeSet = new HashSet<>();

    for (VisitLabel visitLabel : places) {
      placeSet.add(visitLabel.toPlaceLabel());
    }

    // Returns the builder rather than a VisitResult, so the caller can add the event type before
    // calling build.
    return new VisitResult.VisitResultBuilder()
        .setPlaceSet(placeSet);
  }

  /**
   * "visit_event_type" is added only when the event type is non-null. "places" is always present,
   * and it is an empty set when there are no places. Each place map is copied into a HashMap,
   * which is Serializable.
   */
  public static Map<String, Serializable> toJsonMap(VisitResult visitResult) {
    Map<String, Serializable> map = new HashMap<>();

    if (visitResult.getEventType() != null) {
      map.put("visit_event_type", visitResult.getEventType());
    }

    HashSet<Map<String, Serializable>> places = new HashSet<>();
    if (visitResult.getPlaceSet() != null) {
      for (Place place : visitResult.getPlaceSet()) {
        places.add(new HashMap<>(VisitLabel.toMap(place)));
      }
    }
    map.put("places", places);

    return map;
  }

}

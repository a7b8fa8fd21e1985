/*
 * Holds a place's name, id, labels and reliability as JSON fields and converts them to a Place,
 * turning the reliability text into a rank; the static toMap goes the other way, from a Place to a
 * map of serializable values.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores a visit label model.
 */
public class VisitLabel extends JsonModel
{

    @JsonField(key = "name")
    private String placeName;

    @JsonField(key = "id")
    private String placeId;

    @JsonField(key = "labels")
    private Set<String> placeLabels;

    @JsonField(key = "reliability")
    private String reliabilityLevel;

    private int reliabilityRank()
    {
        int rank = 0;
        // HIGH gives 2, MEDIUM 1 and LOW 0, and any other string also gives 0, so unknown levels
        // read as LOW when reliabilityName maps them back.
        switch (reliabilityLevel)
        {
            case "HIGH":
                rank = 2;
                break;
            case "MEDIUM":
                rank = 1;
                break;
            case "LOW":
                rank = 0;
                break;
        }
        return rank;
    }

    /**
     * Convert a model into a domain model.
     *
     * @return the domain model of the data
     */
    Place toPlaceLabel()
    {
        Place.PlaceBuilder builder = new Place.PlaceBuilder();
        return builder.setName(placeName)
                .setId(placeId)
                .setLabelSet(placeLabels)
                .setReliability(reliabilityRank())
                .build();
    }

    public static Map<String, Serializable> toMap(Place place)
    {
        Map<String, Serializable> map = new HashMap<>();
        if (place.getId() != null) map.put("id", place.getId());
        if (place.getName() != null) map.put("name", place.getName());
        // Labels are copied into a HashSet so the map value is Serializable; a null id, name or
        // label set is left out, but reliability is always written.
        if (place.getLabelSet() != null) map.put("labels",
                new HashSet<String>(place.getLabelSet()));
        map.put("reliability", reliabilityName(place.getReliability()));
        return map;
    }

    private static Serializable reliabilityName(int rank)
    {
        switch (rank)
        {
            case 2:
                return "HIGH";
            case 1:
                return "MEDIUM";
            case 0:
            // Ranks outside 0 to 2 fall back to LOW, matching the default of reliabilityRank.
            default:
                return "LOW";
        }
    }

}

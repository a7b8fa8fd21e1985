/*
 * Collects request ids, in iteration order, either from Play services Geofence objects or from
 * GeofenceSpecs.
 */
package com.nornera.android.location.geofencing;

import com.google.android.gms.location.Geofence;
import com.nornera.android.location.private_.GeofenceSpec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class GeofenceIdUtils
{
    private GeofenceIdUtils()
    {
    }

    public static List<String> getGeofenceIds(List<Geofence> geofences)
    {
        List<String> ids = new ArrayList<>();
        // A null list gives an empty result, whereas getSpecIds needs a non-null collection.
        if (geofences != null)
        {
            for (Geofence geofence : geofences)
            {
                // Duplicate ids are kept, one entry per geofence.
                ids.add(geofence.getRequestId());
            }
        }
        return ids;
    }

    public static List<String> getSpecIds(Collection<GeofenceSpec> specs)
    {
        List<String> ids = new ArrayList<>();
        for (GeofenceSpec spec : specs)
        {
            ids.add(spec.getRequestId());
        }
        return ids;
    }
}

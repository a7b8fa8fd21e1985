package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.util.Marker;
import com.nornera.android.location.LocationContext;

/**
 * A factory registered in ServiceRegistry that replaces how a location component is built.
 */
public interface GeofenceModule extends Marker
{
    Object create(Context context, LocationContext locationContext);
}

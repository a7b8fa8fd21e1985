package com.nornera.android.location;

/**
 * Marks what is posted on a LocationContext's bus.
 */
public interface LocationEvent
{
}

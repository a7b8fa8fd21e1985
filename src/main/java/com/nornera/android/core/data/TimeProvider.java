/*
 * Supplies the corrected current time, accepts a reference time and names the time zone.
 */
package com.nornera.android.core.data;

public interface TimeProvider
{
    long getTime();

    void setTime(long time);

    long getAdjustedTime(long currentTime);

    String getTimeZoneId();
}

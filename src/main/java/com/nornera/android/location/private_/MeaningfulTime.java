/*
 * Immutable hour-and-minute value that can serve as a map key or set element.
 */
package com.nornera.android.location.private_;

/**
 * A time of day at which visits are likely.
 */
public class MeaningfulTime
{
    private final int hour;
    private final int minute;

    public MeaningfulTime(int hour, int minute)
    {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour()
    {
        return hour;
    }

    public int getMinute()
    {
        return minute;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof MeaningfulTime && ((MeaningfulTime) o).hour == hour && ((MeaningfulTime) o).minute == minute;
    }

    @Override
    public int hashCode()
    {
        // Minutes since midnight, so equal times share a hash. For hours 0 to 23 and minutes 0 to
        // 59 the hash is also distinct: 09:30 gives 570 and 09:31 gives 571.
        return hour * 60 + minute;
    }

    @Override
    public String toString()
    {
        // Zero-padded: hour 9, minute 5 prints as 09:05.
        return String.format("%02d:%02d", hour, minute);
    }
}

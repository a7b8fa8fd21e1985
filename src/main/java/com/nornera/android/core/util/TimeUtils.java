package com.nornera.android.core.util;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtils
{

    public static int currentHour()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Hour 0 to 23 in the default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static Calendar calendarAt(int hour, int minutes)
    {
        // Keeps today's date in the default zone; only hour, minute, second and millisecond are
        // set.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Checks if {@param limit} is before {@param date}
     *
     * @param date the date
     * @param limit the limit
     *
     * @return if the given {@param limit} is before {@param date}
     */
    public static boolean isBefore(long date, long limit)
    {
        // Subtraction rather than direct comparison stays correct across long overflow, as with
        // nanoTime.
        return limit - date < 0;
    }

    /**
     * Check if a given interval is already elapsed
     * @param lastTime the timestamp of the event that we're analysing
     * @param currentTime the timestamp for the current time
     * @param interval the interval time between two events
     * @return true if the interval is already elapsed and false otherwise
     */
    public static boolean isIntervalElapsed(long lastTime, long currentTime, long interval)
    {
        // A lastTime of 0 means never happened, so the interval counts as elapsed.
        return lastTime == 0 || (currentTime - lastTime) >= interval;
    }

}

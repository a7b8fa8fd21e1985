package com.nornera.android.location.private_;

import com.nornera.android.core.util.TimeUtils;

import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Delay to the next meaningful time of day, plus a random jitter so that devices don't wake at
 * once.
 */
public class JitteredAlarmDelay
{
    static final long MAX_JITTER_MS = TimeUnit.MINUTES.toMillis(5);

    private final List<MeaningfulTime> times;
    private final Random random = new Random();

    public JitteredAlarmDelay(List<MeaningfulTime> times)
    {
        this.times = times;
    }

    public long getNextDelay()
    {
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (MeaningfulTime time : times)
        {
            Calendar at = TimeUtils.calendarAt(time.getHour(), time.getMinute());
            if (at.getTimeInMillis() <= now)
            {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            next = Math.min(next, at.getTimeInMillis());
        }
        long delay = next == Long.MAX_VALUE ? TimeUnit.DAYS.toMillis(1) : next - now;
        return delay + (long) (random.nextDouble() * MAX_JITTER_MS);
    }
}

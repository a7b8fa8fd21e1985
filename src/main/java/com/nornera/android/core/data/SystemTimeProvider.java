/*
 * Gives a corrected current time from an offset between a reference time passed to setTime and the
 * device clock. setTime records that offset, together with the device's wall time and elapsed
 * realtime at that moment, and saves them to a preference store so that a later process can
 * restore them on its first read. Each read works out the offset again, taking out any change made
 * to the wall clock since then, and applies it only when it is more than three minutes; smaller
 * offsets count as none.
 */
package com.nornera.android.core.data;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;

import com.nornera.android.core.AppContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SystemTimeProvider implements TimeProvider
{
    /* Tolerated drift of three minutes in either direction */
    private static final long DRIFT_TOLERANCE = TimeUnit.MINUTES.toMillis(3L);

    /**
     * Reference time minus device time at the last setTime, in milliseconds; 0 when no reference
     * was given.
     */
    private AtomicLong timeInterval;
    /**
     * Elapsed realtime at the moment the interval was measured.
     */
    private AtomicLong systemElapsedTime;
    /**
     * Device wall time at the moment the interval was measured.
     */
    private AtomicLong systemCurrentTime;
    /**
     * Set by setTime or by the first restore, so the stored values are read from preferences only
     * while it is still false.
     */
    private AtomicBoolean initialized;


    public SystemTimeProvider(Context context)
    {
        AppContext.init(context);
        timeInterval = new AtomicLong(0);

        systemElapsedTime = new AtomicLong(0);

        systemCurrentTime = new AtomicLong(0);

        initialized = new AtomicBoolean(false);
    }

    /**
     * Returns 0 when nothing was set or restored. Example: 60000 ms elapsed, but the wall clock
     * moved 300000 ms; the 240000 ms drift is over tolerance and is subtracted from the interval.
     */
    private long computeOffset(long currentTime)
    {
        long currentTimeOffset = 0;

        long interval = timeInterval.get();
        long lastElapsedTime = systemElapsedTime.get();
        long lastCurrentTime = systemCurrentTime.get();

        if (interval == 0 || lastElapsedTime == 0 || lastCurrentTime == 0)
        {
            return currentTimeOffset;
        }

        long now = SystemClock.elapsedRealtime();

        // diff is the real time that has passed, taken from the elapsed clock, which the user
        // cannot set. drift is how much further the wall clock moved than that, so a nonzero drift
        // means the wall clock was changed in the meantime.
        long diff = now - lastElapsedTime;
        long drift = currentTime - lastCurrentTime - diff;

        if (diff > 0 && Math.abs(drift) > DRIFT_TOLERANCE)
        {
            interval -= drift;
        }
        else if (diff <= 0)
        {
            // When the elapsed clock has not moved past the stored value, no offset is applied.
            return 0;
        }

        // Example: an offset of 120000 ms (two minutes) is dropped and 0 is returned, while 200000
        // ms is returned in full.
        if (isOutOfTolerance(interval))
        {
            currentTimeOffset = interval;
        }

        return currentTimeOffset;
    }

    private boolean isOutOfTolerance(long interval)
    {
        return Math.abs(interval) > DRIFT_TOLERANCE;
    }

    private PreferencesManager.PreferenceStore getTimeStore()
    {
        return PreferencesManager.getInstance(AppContext.get()).getStore("com.nornera.android.core.util.time.TimeProvider");
    }

    @Override
    public void setTime(long currentTime)
    {
        // Both clocks are read together so that later reads can tell real passing time apart from
        // a change to the wall clock.
        long time = SystemClock.elapsedRealtime();

        long currentDeviceTime = System.currentTimeMillis();

        long interval = 0L;
        // A reference time of zero or less stores interval 0, which computeOffset treats as no
        // data, so reads then return the device clock.
        if (currentTime > 0)
        {
            interval = currentTime - currentDeviceTime;
        }

        systemElapsedTime.set(time);

        systemCurrentTime.set(currentDeviceTime);

        timeInterval.set(interval);

        initialized.set(true);

        // Saved at once so the offset survives a process restart; the write may finish in the
        // background.
        persist();
    }

    /**
     * Adds the current offset to a time the caller gives, instead of to the current clock.
     */
    @Override
    public long getAdjustedTime(long time)
    {
        if (!initialized.get())
        {
            restore();
        }

        long offset = computeOffset(System.currentTimeMillis());
        time += offset;

        if (time > 0)
        {
            return time;
        }
        else
        {
            // Subtracting the offset again returns the time as it was given, so a positive input
            // never turns into a result at or below 0 because of a large negative offset.
            return time - offset;
        }
    }

    /**
     * Writes the three values and the current boot count in one commit, which restore compares to
     * detect a reboot.
     */
    private void persist()
    {
        PreferencesManager.PreferenceStore store = getTimeStore();
        store.putLong("system_current_time", systemCurrentTime.get());
        store.putLong("time_interval", timeInterval.get());
        store.putLong("system_elapsed_time", systemElapsedTime.get());
        store.putInt("boot_count", getBootCount());
        store.commit();
    }

    @Override
    public String getTimeZoneId()
    {
        return TimeZone.getDefault().getID();
    }

    private void restore()
    {
        timeInterval.set(getTimeStore().getLong("time_interval", 0));
        systemElapsedTime.set(getTimeStore().getLong("system_elapsed_time", 0));
        systemCurrentTime.set(getTimeStore().getLong("system_current_time", 0));
        // After a reboot the elapsed clock starts again and the stored one measures nothing, so
        // the stored interval is kept and measured from now.
        if (getTimeStore().getInt("boot_count", 0) != getBootCount())
        {
            systemElapsedTime.set(SystemClock.elapsedRealtime());
            systemCurrentTime.set(System.currentTimeMillis());
            persist();
        }

        initialized.set(true);
    }

    /**
     * The device's boot count; 0 where the system keeps none.
     */
    private static int getBootCount()
    {
        return Settings.Global.getInt(AppContext.get().getContentResolver(), Settings.Global.BOOT_COUNT, 0);
    }

    /**
     * Restores the saved values on the first call, then adds the checked offset to the device
     * clock, falling back to the plain clock if the sum is not positive.
     */
    @Override
    public long getTime()
    {
        if (!initialized.get())
        {
            restore();
        }

        long time = System.currentTimeMillis();

        long offset = computeOffset(time);
        time += offset;

        if (time > 0)
        {
            return time;
        }
        else
        {
            return time - offset;
        }
    }

}

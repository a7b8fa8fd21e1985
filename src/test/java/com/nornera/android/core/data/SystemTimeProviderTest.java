package com.nornera.android.core.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The server's time, kept as an offset from the device clock, outlives a reboot of the device. */
@RunWith(RobolectricTestRunner.class)
public class SystemTimeProviderTest {

    @Test
    public void theServersOffsetIsKeptAfterAReboot() {
        Context context = RuntimeEnvironment.getApplication();
        long ahead = TimeUnit.MINUTES.toMillis(10);
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        new SystemTimeProvider(context).setTime(System.currentTimeMillis() + ahead);

        // The offset was set a day ago, before the device rebooted; it has been up for an hour.
        PreferencesManager.PreferenceStore store = PreferencesManager.getInstance(context).getStore("com.nornera.android.core.util.time.TimeProvider");
        store.putLong("system_current_time", store.getLong("system_current_time", 0) - TimeUnit.DAYS.toMillis(1));
        store.putLong("system_elapsed_time", store.getLong("system_elapsed_time", 0) - TimeUnit.HOURS.toMillis(1));
        store.commit();
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.BOOT_COUNT, 1);

        SystemTimeProvider restarted = new SystemTimeProvider(context);
        restarted.getTime();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        long time = restarted.getTime();
        assertEquals(System.currentTimeMillis() + ahead, time, TimeUnit.SECONDS.toMillis(5));
    }
}

/*
 * Reads the display density from the application context's resources on the first getDensity call
 * and keeps it. The boxed Float stays null until then, so later calls skip the lookup.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.atomic.AtomicBoolean;

public class DisplayDensityProvider implements DensityProvider
{

    private static final String TAG = LogTags.buildTagForClass(DisplayDensityProvider.class);

    private Context context;

    private Float density;

    public DisplayDensityProvider(Context context)
    {
        // Holding the application context rather than the caller's keeps an activity from being
        // retained.
        this.context = context.getApplicationContext();
        density = null;
        new AtomicBoolean(false);
    }

    @Override
    public float getDensity()
    {

        if (density == null)
        {
            density = getDisplayMetrics(context).density;
        }

        return density;
    }

    private DisplayMetrics getDisplayMetrics(Context context)
    {
        Resources resources = context.getResources();

        return resources.getDisplayMetrics();
    }
}

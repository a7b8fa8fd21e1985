package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;

/**
 * Simple class to provide the display density value.
 */
public class DisplayDensityProvider {
    /**
     * Initializes the shared app context, which getScreenDensity reads from.
     */
    public DisplayDensityProvider(Context context) {
        AppContext.init(context);
    }

    /**
     * Get the screen density ratio.
     *
     * @return the density ratio
     */
    public float getScreenDensity() {
        // This is the scale from dp to pixels. For example, 2.0 means 1dp is 2 pixels.
        return AppContext.get().getResources().getDisplayMetrics().density;
    }
}

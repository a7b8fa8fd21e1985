/*
 * init stores one Context in a volatile static, so get, called on any thread, sees the latest
 * value.
 */
package com.nornera.android.core;

import android.content.Context;

/**
 * Holds the application Context for the SDK's static helpers.
 */
public final class AppContext
{
    public static volatile Context context;

    private AppContext()
    {
    }

    /**
     * Keeps the application context, so an Activity passed here is not leaked.
     */
    public static void init(Context ctx)
    {
        // A null argument is ignored and the earlier value kept; before any init, get returns
        // null.
        if (ctx != null)
        {
            Context application = ctx.getApplicationContext();
            context = application != null ? application : ctx;
        }
    }

    public static Context get()
    {
        return context;
    }
}

/*
 * Runs one check on each start call. It reads the tracking option for the context and, only when
 * tracking is off, cancels two scheduled tasks through the TaskScheduler it was given. Otherwise
 * nothing is scheduled or changed.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.TaskScheduler;
import com.nornera.android.location.InLocoOptions;

/**
 * Keeps the location alarms to what the options allow: with tracking off, the visits predictor's
 * repeating alarms (codes 5 and 6) of an earlier run are cancelled, since no predictor starts to
 * handle them.
 */
public class LocationControllerImpl implements LocationController
{
    private final Context context;
    private final TaskScheduler scheduler;

    public LocationControllerImpl(Context context, TaskScheduler scheduler)
    {
        this.context = context;
        this.scheduler = scheduler;
    }

    @Override
    public void start()
    {
        // The option is read fresh on every start call, so a later start after the option changes
        // acts on the new value.
        if (!InLocoOptions.getInstance(context).isLocationTrackingEnabled())
        {
            scheduler.cancel(5);
            scheduler.cancel(6);
        }
    }
}

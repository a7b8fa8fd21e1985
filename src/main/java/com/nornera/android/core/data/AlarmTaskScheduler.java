/*
 * Schedules, cancels and checks background tasks by alarm code, and every call ends in the alarm
 * delegate given to the constructor. Each public method first asks whether the job scheduler path
 * applies, but the job methods call the same delegate methods as the alarm path, so the outcome is
 * the same on any device. The constructor must run before any other call, because the SDK check
 * reads back the application context that the constructor stores.
 */
package com.nornera.android.core.data;

import android.content.Context;
import android.os.Build;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.util.ValidationUtils;

public class AlarmTaskScheduler implements TaskScheduler
{
    /**
     * Receives every schedule, cancel and lookup on both paths.
     */
    private AlarmScheduler delegate;

    /**
     * Sets AppContext first, because isJobSchedulerSupported reads it back on every call; the nil
     * argument is not kept.
     */
    public AlarmTaskScheduler(Context context, EmptyHolder nil, AlarmScheduler delegate)
    {
        AppContext.init(context);
        this.delegate = delegate;
    }

    private void cancelAlarm(int alarmCode)
    {
        delegate.cancelAlarm(alarmCode);
    }

    private boolean isAlarmScheduled(int alarmCode)
    {
        return delegate.hasAlarm(alarmCode);
    }

    @Override
    public boolean schedule(TaskInfo task)
    {
        if (isJobSchedulerSupported())
        {
            return scheduleJob(task);
        }
        else
        {
            return scheduleAlarm(task);
        }
    }

    @Override
    public void cancel(int alarmCode)
    {
        if (isJobSchedulerSupported())
        {
            cancelJob(alarmCode);
        }
        else
        {
            cancelAlarm(alarmCode);
        }
    }

    private boolean scheduleAlarm(TaskInfo task)
    {
        // The task is turned into an alarm description and scheduled under its own alarm code, so
        // a later cancel or isScheduled call must pass that same code; the delegate's result is
        // returned unchanged.
        AlarmInfo alarmInfo = AlarmInfo.from(task);
        return delegate.scheduleAlarm(task.getAlarmCode(), alarmInfo);
    }

    @Override
    public boolean isScheduled(int alarmCode)
    {
        if (isJobSchedulerSupported())
        {
            return isJobScheduled(alarmCode);
        }
        else
        {
            return isAlarmScheduled(alarmCode);
        }
    }

    /**
     * Needs both a target SDK and a device SDK above 25. On such devices the job methods below are
     * used, and they hand the task to the alarms.
     */
    boolean isJobSchedulerSupported()
    {
        return ValidationUtils.targetsAbove(AppContext.get(), Build.VERSION_CODES.N_MR1) && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    private boolean scheduleJob(TaskInfo task)
    {
        return scheduleAlarm(task);
    }

    private void cancelJob(int alarmCode)
    {
        cancelAlarm(alarmCode);
    }

    private boolean isJobScheduled(int alarmCode)
    {
        return isAlarmScheduled(alarmCode);
    }
}

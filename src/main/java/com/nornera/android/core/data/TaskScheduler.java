/*
 * Schedules tasks, and checks or cancels them by their alarm code.
 */
package com.nornera.android.core.data;

public interface TaskScheduler
{
    boolean isScheduled(int alarmCode);

    boolean schedule(TaskInfo task);

    void cancel(int alarmCode);
}

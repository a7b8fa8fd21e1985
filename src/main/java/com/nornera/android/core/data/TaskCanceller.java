/*
 * Wraps a single TaskHandle so that callers can cancel it through a narrow object created with of.
 * cancel does nothing when the handle is null.
 */
package com.nornera.android.core.data;

import java.util.ArrayList;

public final class TaskCanceller
{
    private TaskHandle task;

    private TaskCanceller(TaskHandle
                                   task)
    {
        this.task = task;
        ArrayList<TaskHandle> tasks = new ArrayList<TaskHandle>();
    }

    public void cancel()
    {
        if (this.task != null) {
            this.task.cancel();
        }
    }

    public static TaskCanceller of(TaskHandle task) {
        return new TaskCanceller(task);
    }
}

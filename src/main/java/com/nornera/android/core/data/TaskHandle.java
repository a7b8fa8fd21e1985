/*
 * Tracks one RequestTask's lifecycle, together with the future and the BaseRequest running it, so
 * that either can be cancelled. The state starts as null and moves to RUNNING, FINISHED or
 * CANCELED. CANCELED is final, because finish and markRunning never overwrite it. State changes
 * are synchronized on the handle, and cancel wakes threads waiting on its monitor.
 */
package com.nornera.android.core.data;

import java.util.concurrent.Future;

public final class TaskHandle<T>
{
    private final RequestTask<T> task;
    private Future<T> future;
    private TaskState state;
    private BaseRequest cancellable;

    TaskHandle(RequestTask<T> task)
    {
        this.task = task;
    }

    /**
     * Also cancels the attached request if it has not finished, so that request does not keep
     * running after the handle is finished.
     */
    public synchronized void finish()
    {
        if(state != TaskState.CANCELED)
        {
            state = TaskState.FINISHED;
        }

        if(cancellable != null && !cancellable.isFinished())
        {
            cancellable.cancel();
        }
    }

    public synchronized boolean isActive()
    {
        return state != TaskState.CANCELED && state != TaskState.FINISHED;
    }

    /**
     * Finishes the task only while it is still active and returns whether it was, so among
     * concurrent callers only the first gets true.
     */
    synchronized boolean tryFinish() {
        boolean canceled = isActive();

        if(canceled) {
            finish();
        }
        return canceled;
    }


    public synchronized void markRunning()
    {
        if(state != TaskState.CANCELED)
        {
            state = TaskState.RUNNING;
        }
    }

    /**
     * Marks the task cancelled, interrupts the running future, cancels the request, then notifies
     * threads waiting on this handle.
     */
    public void cancel()
    {
        synchronized (this)
        {
            state = TaskState.CANCELED;
            if(future != null)
            {
                future.cancel(true);
            }
            if(cancellable != null)
            {
                cancellable.cancel();
            }
            synchronized (this)
            {
                notifyAll();
            }
        }
    }
    public RequestTask<T> getTask()
    {
        return task;
    }

    BaseRequest getCancellable()
    {
        return cancellable;
    }

    synchronized void setCancellable(BaseRequest cancellable)
    {
        this.cancellable = cancellable;
    }

    void setFuture(Future<T> future)
    {
        this.future = future;
    }

}

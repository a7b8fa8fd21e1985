/*
 * The four states that a request and its task move between.
 */
package com.nornera.android.core.data;

/**
 * The lifecycle of a request and of the task that runs it.
 */
public enum TaskState
{
    INACTIVE, RUNNING, CANCELED, FINISHED
}

/*
 * Wraps any Throwable as a CoreException, with or without a message of its own.
 */
package com.nornera.android.core.data;

/**
 * Any other throwable, carried as a CoreException.
 */
public class WrappedException extends CoreException
{
    public WrappedException(Throwable cause)
    {
        super(cause);
    }

    public WrappedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

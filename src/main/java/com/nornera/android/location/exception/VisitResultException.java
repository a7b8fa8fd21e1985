/*
 * Exception type for failures tied to a visit result, carrying a message and an underlying cause.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.data.SdkException;

public class VisitResultException extends SdkException
{

    public VisitResultException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

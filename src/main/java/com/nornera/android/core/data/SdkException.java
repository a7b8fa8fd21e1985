/*
 * Checked exception that carries a message and its underlying cause.
 */
package com.nornera.android.core.data;

public class SdkException extends Exception
{
    public SdkException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

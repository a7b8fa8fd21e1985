/*
 * An unchecked exception carrying only a message.
 */
package com.nornera.android.core.data;

public class NetworkRuntimeException extends RuntimeException
{
    public NetworkRuntimeException(String message)
    {
        super(message);
    }
}

/*
 * A CoreException that carries only a message.
 */
package com.nornera.android.core.data;

public class UnauthorizedException extends CoreException
{
    public UnauthorizedException(String message)
    {
        super(message);
    }
}

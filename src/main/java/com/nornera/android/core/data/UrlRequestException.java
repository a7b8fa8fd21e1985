/*
 * CoreException for timed-out requests. The three-argument form appends " at url " and the URL to
 * the message.
 */
package com.nornera.android.core.data;

/**
 * A request that timed out.
 */
public class UrlRequestException extends CoreException
{
    public UrlRequestException(String message)
    {
        super(message);
    }

    public UrlRequestException(String message, String url, Throwable cause)
    {
        super(message + " at url " + url, cause);
    }
}

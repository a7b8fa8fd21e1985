/*
 * CoreException for failed URL requests. Two of its constructors build the message from the URL
 * together with either the cause or the status code.
 */
package com.nornera.android.core.data;

/**
 * A request that failed at its URL: an error status, an unreadable body or an I/O error.
 */
public class UrlException extends CoreException
{
    public UrlException(String message)
    {
        super(message);
    }

    public UrlException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UrlException(Throwable cause, String url)
    {
        super("Request at " + url + " failed: " + describe(cause), cause);
    }

    /**
     * The status form carries no cause, and its message names both the requested URL and the
     * response URL.
     */
    public UrlException(String responseUrl, int statusCode, String url)
    {
        super("Request at " + url + " failed with status " + statusCode + " (response url " + responseUrl + ")");
    }
}

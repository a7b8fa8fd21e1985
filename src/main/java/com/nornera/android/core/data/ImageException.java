/*
 * A CoreException subtype built only from a message.
 */
package com.nornera.android.core.data;

public class ImageException extends CoreException
{
    public ImageException(String message)
    {
        super(message);
    }
}

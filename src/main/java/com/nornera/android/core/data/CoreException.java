/*
 * Base checked exception for the SDK with the four standard constructors; getDescription applies
 * describe to itself, so a subclass shows its own class name.
 */
package com.nornera.android.core.data;

/**
 * The SDK's checked error.
 */
public class CoreException extends Exception
{
    public CoreException()
    {
    }

    public CoreException(String message)
    {
        super(message);
    }

    public CoreException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CoreException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The class name and message of the throwable, e.g. "java.io.IOException: refused".
     */
    public static String describe(Throwable t)
    {
        // A null throwable gives the text "null", and a null message prints as "null" after the
        // colon.
        return t == null ? "null" : t.getClass().getName() + ": " + t.getMessage();
    }

    public String getDescription()
    {
        return describe(this);
    }
}

/*
 * Checked exception that JsonMapper throws, either with its own message or wrapping the reflection
 * or JSON error that caused it.
 */
package com.nornera.android.core.data;

/**
 * A model that could not be mapped to or from JSON.
 */
public class JsonMappingException extends Exception
{
    public JsonMappingException(String message)
    {
        super(message);
    }

    public JsonMappingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}

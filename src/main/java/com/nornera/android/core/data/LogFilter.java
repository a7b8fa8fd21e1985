/*
 * validate signals a rejected message by throwing the CoreException that RequestCallback then
 * returns.
 */
package com.nornera.android.core.data;

/**
 * Picks the error tags a RequestCallback reports, and checks their messages.
 */
public interface LogFilter
{
    boolean accepts(String tag);

    void validate(String message) throws CoreException;
}

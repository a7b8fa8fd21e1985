/*
 * Declares ERROR, an anonymous Initializer subclass labelled "Core - Error", as the single
 * severity.
 */
package com.nornera.android.core;

/**
 * The levels an error is reported at; each is the module the report is filed under.
 */
public final class ErrorReporting
{
    public static final class Severity
    {
        public static final Initializer<Object> ERROR = new Initializer<Object>("Core - Error") {};
    }
}

package com.nornera.android.core.data;

/**
 * Base of a module's log configuration, which holds its LogFilters.
 */
public abstract class LogConfig
{
}

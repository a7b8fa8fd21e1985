/*
 * Keeps two process-wide flags in volatile statics, both false until set, and declares the core
 * module Initializers and a counter of configuration errors.
 */
package com.nornera.android.core;

/**
 * The SDK's global switches and its core modules.
 */
public final class DebugConfig
{
    private static volatile boolean logEnabled;
    private static volatile boolean developmentEnvironment;

    private DebugConfig()
    {
    }

    public static boolean isLogEnabled()
    {
        return logEnabled;
    }

    public static void setLogEnabled(boolean enabled)
    {
        logEnabled = enabled;
    }

    /**
     * Error logs are uploaded only in a development environment.
     */
    public static boolean isDevelopmentEnvironment()
    {
        return developmentEnvironment;
    }

    public static void setDevelopmentEnvironment(boolean development)
    {
        developmentEnvironment = development;
    }

    public static final class Modules
    {
        /**
         * The trailing braces make each module an anonymous subclass of Initializer, so each has a
         * class of its own besides its label.
         */
        public static final Initializer<Object> SDK = new Initializer<Object>("Core - SDK") {};
        public static final Initializer<Object> ERROR_UPLOAD = new Initializer<Object>("Core - Error Upload") {};
        public static final Initializer<Object> PERMISSIONS = new Initializer<Object>("Core - Permissions") {};
    }

    /**
     * Counts the configuration errors found by ValidationUtils (missing library or permission).
     */
    public static final class ConfigChecker
    {
        public static final ConfigChecker instance = new ConfigChecker();

        private int errors;

        /**
         * Synchronized because errors++ is a read followed by a write, and two unsynchronized
         * callers could lose a count.
         */
        public synchronized void onConfigurationError()
        {
            errors++;
        }
    }
}

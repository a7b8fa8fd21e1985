/*
 * Exposes DebugConfig.Modules.PERMISSIONS again under a permissions group; both names hold the
 * same instance.
 */
package com.nornera.android.core;

/**
 * The core modules, grouped by feature.
 */
public final class CoreModules
{
    public static final class Permissions
    {
        public static final Initializer<Object> fragmentModule = DebugConfig.Modules.PERMISSIONS;
    }
}

package com.nornera.android.core;

import android.content.Context;

import com.nornera.android.core.log.Logger;

/**
 * A named SDK module that runs its dependencies first, then its own setup once. A module that
 * fails or is disabled stops being valid, and reports itself as not initialized.
 */
public abstract class Initializer<T>
{
    private final String name;
    private final Initializer<?>[] dependencies;
    private volatile boolean initialized;
    private volatile boolean disabled;

    public Initializer(String name, Initializer<?>... dependencies)
    {
        this.name = name;
        this.dependencies = dependencies;
    }

    @SuppressWarnings("unchecked")
    public synchronized void initialize(Context context, T input)
    {
        // Marked before the dependencies run, so that they, and this module's own setup, already
        // see it initialized (the engage modules check the SDK module and themselves while setting up).
        boolean first = !initialized && !disabled;
        if (first)
        {
            initialized = true;
        }
        for (Initializer<?> dependency : dependencies)
        {
            ((Initializer<T>) dependency).initialize(context, input);
        }
        if (!first || disabled)
        {
            return;
        }
        try
        {
            onInitialize(context, input);
        }
        catch (Throwable t)
        {
            initialized = false;
            onError(t);
        }
    }

    protected void onInitialize(Context context, T input)
    {
    }

    protected void onError(Throwable t)
    {
        Logger.logError("Module " + name + " failed", t);
    }

    public boolean isInitialized()
    {
        return initialized && !disabled;
    }

    public boolean isValid()
    {
        return !disabled;
    }

    public void enable()
    {
        disabled = false;
        initialized = true;
    }

    public void disable()
    {
        disabled = true;
    }

    public void onCriticalError()
    {
        disable();
    }

    public void onUncaughtError()
    {
        disable();
    }

    @Override
    public String toString()
    {
        return name;
    }
}

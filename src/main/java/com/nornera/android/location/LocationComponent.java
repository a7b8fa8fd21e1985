/*
 * Base of one part of the location engine, bound to a LocationContext. start registers the
 * component, which gives it a worker thread, and release removes its listeners and stops that
 * thread. The lifecycle hooks do nothing by default. As an UncaughtExceptionHandler, it reports
 * throwables to the SDK logger under the location module, tagged with the subclass's simple name.
 */
package com.nornera.android.location;

import com.nornera.android.location.private_.LocationModules;
import com.nornera.android.location.private_.LocationSdkAccessor;

/**
 * A part of the location engine that runs on its own thread of a LocationContext. The context's
 * owner calls start() then resume(); suspend() releases the device's listeners, update() follows a
 * new config, onReset() drops what was scheduled, stop() ends the component.
 */
public abstract class LocationComponent implements Thread.UncaughtExceptionHandler
{
    /**
     * The whole LocationContext, which holds both the bus and the component's thread.
     */
    protected final LocationContext eventBus;

    protected LocationComponent(LocationContext locationContext)
    {
        this.eventBus = locationContext;
    }

    public void start()
    {
        // Register makes and starts the thread on the first call only, so a component that is
        // already registered is left as it is.
        eventBus.register(this);
    }

    public void resume()
    {
    }

    public void suspend()
    {
    }

    public void update()
    {
    }

    public void onReset()
    {
    }

    public void stop()
    {
    }

    /**
     * Ends the component's thread and drops its bus listeners.
     */
    protected void release()
    {
        eventBus.release(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        LocationSdkAccessor.getLogger().notifyError(getClass().getSimpleName(), throwable, LocationModules.LOCATION_MODULE);
    }
}

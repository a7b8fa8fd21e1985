/*
 * Keeps two maps under the object's lock: listeners by event class, and one WorkerThread per
 * registered component. post copies the matching listeners under the lock and delivers outside it,
 * so a listener may register or unregister during delivery. A listener runs on its owner's thread
 * when the owner is a registered component, and right away on the caller's thread otherwise.
 * execute and schedule create a thread on demand, so they also register a component the context
 * does not know yet.
 */
package com.nornera.android.location;

import com.nornera.android.core.util.WorkerThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The location engine's event bus and threads: every LocationComponent registered here runs on a
 * worker thread of its own, and what is posted to a listener runs on its owner's thread.
 */
public class LocationContext
{
    /**
     * Keyed by exact class. post does no lookup of superclasses or interfaces, so a listener
     * registered for LocationEvent receives nothing.
     */
    private final Map<Class<?>, List<LocationEventListener<?>>> listeners = new HashMap<>();
    private final Map<LocationComponent, WorkerThread> threads = new HashMap<>();

    public synchronized List<LocationComponent> getComponents()
    {
        // A copy, so components registered or released later do not change it.
        return new ArrayList<>(threads.keySet());
    }

    public synchronized void register(LocationComponent component)
    {
        threadFor(component);
    }

    public synchronized WorkerThread threadFor(LocationComponent component)
    {
        WorkerThread thread = threads.get(component);
        // Creates and starts the thread once; later calls return the same thread, so registering
        // twice does nothing more.
        if (thread == null)
        {
            thread = new WorkerThread(component.getClass().getSimpleName(), component);
            thread.start();
            threads.put(component, thread);
        }
        return thread;
    }

    public synchronized void release(LocationComponent component)
    {
        // Compares owners by identity and removes every listener the component owns, for every
        // event class.
        for (List<LocationEventListener<?>> registered : listeners.values())
        {
            for (Iterator<LocationEventListener<?>> it = registered.iterator(); it.hasNext(); )
            {
                if (it.next().getOwner() == component)
                {
                    it.remove();
                }
            }
        }
        // The thread leaves the map here. A post that copied its listeners before this call then
        // finds no thread and runs the listener on the posting thread.
        WorkerThread thread = threads.remove(component);
        if (thread != null)
        {
            thread.stop();
        }
    }

    public synchronized <T> void register(Class<T> type, LocationEventListener<? super T> listener)
    {
        List<LocationEventListener<?>> registered = listeners.get(type);
        if (registered == null)
        {
            listeners.put(type, registered = new ArrayList<>());
        }
        // A listener that is already present by equals is not added again, so it is called once
        // per event.
        if (!registered.contains(listener))
        {
            registered.add(listener);
        }
    }

    public synchronized <T> void unregister(Class<T> type, LocationEventListener<? super T> listener)
    {
        List<LocationEventListener<?>> registered = listeners.get(type);
        if (registered != null)
        {
            registered.remove(listener);
        }
    }

    public void execute(LocationComponent component, Runnable runnable)
    {
        // Not synchronized itself, but threadFor takes the lock.
        threadFor(component).post(runnable);
    }

    public void schedule(LocationComponent component, Runnable runnable, long delay, TimeUnit unit)
    {
        threadFor(component).postDelayed(runnable, delay, unit);
    }

    /**
     * Hands the event to every listener registered for its class.
     */
    public void post(Object event)
    {
        List<LocationEventListener<?>> registered;
        synchronized (this)
        {
            List<LocationEventListener<?>> found = listeners.get(event.getClass());
            // Copied, so delivery happens outside the lock and is not affected by later changes to
            // the list.
            registered = found != null ? new ArrayList<>(found) : new ArrayList<LocationEventListener<?>>();
        }
        publishTo(event, registered);
    }

    /**
     * Hands a value to each of the listeners given.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void publishTo(final Object value, Collection<? extends LocationEventListener> callbacks)
    {
        for (final LocationEventListener callback : callbacks)
        {
            deliver(callback, new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onEvent(value);
                }
            });
        }
    }

    /**
     * Hands an error to each of the listeners given.
     */
    @SuppressWarnings("rawtypes")
    public void publishTo(final LocationError error, Collection<? extends LocationEventListener> callbacks)
    {
        for (final LocationEventListener callback : callbacks)
        {
            deliver(callback, new Runnable()
            {
                @Override
                public void run()
                {
                    callback.onError(error);
                }
            });
        }
    }

    private void deliver(LocationEventListener<?> callback, Runnable runnable)
    {
        Object owner = callback.getOwner();
        WorkerThread thread;
        synchronized (this)
        {
            // Owners that are not components, and components already released, have no thread
            // here.
            thread = owner instanceof LocationComponent ? threads.get(owner) : null;
        }
        if (thread != null)
        {
            thread.post(runnable);
        }
        else
        {
            // Runs inline on the posting thread, before post or publishTo returns.
            runnable.run();
        }
    }
}

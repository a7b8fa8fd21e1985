/*
 * Creates non-daemon, normal-priority threads whose names join a service name, a pool number drawn
 * once per factory from a static counter, and a per-factory thread counter.
 */
package com.nornera.android.core.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A ThreadFactory implementation that creates named threads.
 */
class NamedThreadFactory implements ThreadFactory
{

    private static final AtomicInteger poolNumber = new
            AtomicInteger( 1 );
    private final ThreadGroup group;
    private final AtomicInteger threadNumber = new
            AtomicInteger( 1 );
    private final String namePrefix;

    NamedThreadFactory( String serviceName )
    {
        SecurityManager s = System.getSecurityManager();
        group = (s != null) ? s.getThreadGroup() :
                Thread.currentThread().getThreadGroup();
        // Example: the first factory made for "Sync" names its threads "Sync Pool-1-thread-1",
        // "Sync Pool-1-thread-2", and so on.
        namePrefix = serviceName + " Pool-" +
                poolNumber.getAndIncrement() +
                "-thread-";
    }

    @Override
    public Thread newThread( Runnable r )
    {
        Thread t = new Thread( group, r,
                namePrefix + threadNumber.getAndIncrement(),
                0 );
        // A new thread inherits daemon status and priority from the thread that creates it, so
        // both are reset here.
        if ( t.isDaemon() )
            t.setDaemon( false );
        if ( t.getPriority() != Thread.NORM_PRIORITY )
            t.setPriority( Thread.NORM_PRIORITY );
        return t;
    }
}

/*
 * Holds how long the service may stay idle, in milliseconds, with a default of three minutes
 * (180000 ms). The Long constructor maps null to that default, while the no-arg constructor and
 * resetDefaults set it directly. Equality and hashing use only this one value.
 */
package com.nornera.android.location.private_;

import java.util.concurrent.TimeUnit;

public final class ServiceConfig
{

    private static final long DEFAULT_IDLE_LIFESPAN = TimeUnit.MINUTES.toMillis(3);

    private long idleLifespan;

    public ServiceConfig(Long idleServiceLifespan)
    {
        this.idleLifespan = (idleServiceLifespan != null) ? idleServiceLifespan : DEFAULT_IDLE_LIFESPAN;
    }

    public ServiceConfig()
    {
        this.resetDefaults();
    }

    public long getIdleLifespan()
    {
        return idleLifespan;
    }

    protected void resetDefaults()
    {
        this.idleLifespan = DEFAULT_IDLE_LIFESPAN;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ServiceConfig that = (ServiceConfig) o;

        return idleLifespan == that.idleLifespan;

    }

    @Override
    public int hashCode()
    {
        // Uses the same long-to-int fold as ScanConfig. 180000 has no high bits set, so it hashes
        // to 180000.
        return (int) (idleLifespan ^ (idleLifespan >>> 32));
    }

    @Override
    public String toString()
    {
        return "ServiceConfig{" +
                "idleServiceLifespan=" + idleLifespan +
                '}';
    }
}

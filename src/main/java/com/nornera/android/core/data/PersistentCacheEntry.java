/*
 * Subclasses supply defaults in resetState. The constructor calls it before restore, so saved
 * values overwrite the defaults and any field missing from storage keeps its default.
 */
package com.nornera.android.core.data;

import android.content.Context;

/**
 * A config loaded from the server and kept in preferences. It starts from its defaults and then
 * from what was saved.
 */
public abstract class PersistentCacheEntry extends PersistableModel
{
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    @JsonField(key = "last_update_time")
    public long lastUpdateTime;

    @JsonField(key = "sync_time")
    public long syncTime;

    public PersistentCacheEntry(Context context, int version)
    {
        super(version);
        resetState();
        restore(context);
    }

    public abstract void resetState();

    /**
     * save and clear lock this entry, so they cannot run at the same time from two threads.
     */
    @Override
    public synchronized boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public synchronized boolean clear(Context context)
    {
        return super.clear(context);
    }
}

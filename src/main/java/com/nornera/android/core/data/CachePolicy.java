/*
 * Immutable. isEnabled needs both a mode other than DISABLED and a storage, so DEFAULT with a null
 * storage counts as disabled.
 */
package com.nornera.android.core.data;

/**
 * How one request uses the cache: the storage, the key of its entry and the mode. DEFAULT reads
 * and writes the entry, DISABLED neither.
 */
public class CachePolicy
{
    public enum Mode
    {
        DEFAULT, DISABLED
    }

    private final Mode mode;
    private final CacheStorage storage;
    private final String key;

    public CachePolicy(Mode mode, CacheStorage storage, String key)
    {
        this.mode = mode;
        this.storage = storage;
        this.key = key;
    }

    public static CachePolicy getDefault()
    {
        // The default neither reads nor writes the cache and carries no storage or key.
        return new CachePolicy(Mode.DISABLED, null, null);
    }

    public boolean isEnabled()
    {
        return mode != Mode.DISABLED && storage != null;
    }

    public Mode getMode()
    {
        return mode;
    }

    public CacheStorage getStorage()
    {
        return storage;
    }

    public String getKey()
    {
        return key;
    }
}

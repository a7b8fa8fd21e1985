/*
 * Turns one StorageInfo into a map of serializable event values. Only the context is optional;
 * every other figure is put even when its getter returns null.
 */
package com.nornera.android.core.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The figures of one storage operation as event values.
 */
public final class StorageStatsMapper
{
    private StorageStatsMapper()
    {
    }

    public static Map<String, Serializable> toMap(StorageInfo info)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("type", info.getType());
        // The context alone goes through the null check shared with RequestStatsMapper, so a
        // missing context leaves its key out.
        RequestStatsMapper.putIfPresent(map, "context", info.getContext());
        map.put("storage_version", info.getStorageVersion());
        map.put("size_before", info.getSizeBefore());
        map.put("size_after", info.getSizeAfter());
        map.put("entries_before", info.getEntriesBefore());
        map.put("entries_after", info.getEntriesAfter());
        return map;
    }
}

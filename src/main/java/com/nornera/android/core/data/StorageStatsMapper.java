package com.nornera.android.core.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Flattens a storage operation's sizes and entry counts into an analytics event map.
 */
public final class StorageStatsMapper
{
    public static Map<String, Serializable> toMap(StorageInfo info)
    {
        Map<String, Serializable> map = new HashMap<>();
        map.put("type", info.getType());
        map.put("context", info.getContext());
        map.put("storage_version", info.getStorageVersion());
        map.put("size_before", info.getSizeBefore());
        map.put("size_after", info.getSizeAfter());
        map.put("entries_before", info.getEntriesBefore());
        map.put("entries_after", info.getEntriesAfter());
        return map;
    }
}

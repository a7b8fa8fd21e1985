/*
 * Storage that is opened and closed around inserting value maps by action and reading the stored
 * entries.
 */
package com.nornera.android.core.data;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.Map;

public interface StorageBackend
{
    public abstract void open();

    public abstract void close();

    public int insert(int action, Map<String, Serializable> values);

    public SparseArray<StorageEntry> getEntries();
}

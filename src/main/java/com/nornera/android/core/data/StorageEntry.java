/*
 * Collects value maps, each with a timestamp, in two parallel lists that add keeps in step, so the
 * same index pairs a map with its time. Equality and hash code compare both lists in order.
 */
package com.nornera.android.core.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageEntry
{
    private List<Long> timestamps = new ArrayList<>();
    private List<Map<String, Serializable>> values = new ArrayList<>();

    public void add(long timestamp, Map<String, Serializable> values)
    {
        timestamps.add(timestamp);
        this.values.add(values);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StorageEntry that = (StorageEntry) o;

        if (timestamps != null ? !timestamps.equals(that.timestamps) : that.timestamps != null)
            return false;
        return values != null ? values.equals(that.values) : that.values == null;

    }

    @Override
    public int hashCode()
    {
        int result = timestamps != null ? timestamps.hashCode() : 0;
        result = 31 * result + (values != null ? values.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "StorageEntry{" +
                "mTimestampsList=" + timestamps +
                ", mValuesList=" + values +
                '}';
    }

    /**
     * This is the internal list itself. Adding to it or removing from it breaks the pairing with
     * timestamps that getTimestamp depends on.
     */
    public List<Map<String, Serializable>> getValues()
    {
        return values;
    }

    /**
     * Finds the first stored map that is equal to the given one (by equals, not identity) and
     * returns its timestamp, or -1 if there is none. When two equal maps are stored, the first
     * one's timestamp is returned.
     */
    public long getTimestamp(Map<String, Serializable> values)
    {
        int index = this.values.indexOf(values);

        if (index > -1)
        {
            return timestamps.get(index);
        }
        else
        {
            return -1;
        }
    }
}

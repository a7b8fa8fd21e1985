package com.nornera.android.core.util;

import java.util.Collection;

/**
 * Utility class for collection operations
 */
public class CollectionUtils
{

    /**
     * Adds the given value t the given collection if it's not null
     *
     * @param collection Collection to be filled
     * @param value      value to be added to the collection
     * @param <T>        the collection's type
     * @return true (as specified by {@link Collection#add}); false if
     * the value is null
     * @throws NullPointerException if the specified element is null and the
     *                              implementation does not permit null elements
     */
    public static <T> boolean addIfNotNull(Collection<T> collection, T value)
    {
        // Null values are skipped without touching the collection, so a null-rejecting collection
        // never sees them.
        return value != null && collection.add(value);
    }

}

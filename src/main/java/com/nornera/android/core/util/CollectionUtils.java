package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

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

	public static < V > void addToSparseList( SparseArray< List< V > > list, int key, V value )
	{
		List< V > vs = list.get( key );
		if ( vs == null )
		{
			vs = new ArrayList< V >();
			list.put( key, vs );
		}

		vs.add( value );
	}

	public static < K, V > void putIfNotNull( Map< K, V > map, K key, V value )
	{
		if ( key != null && value != null )
		{
			map.put( key, value );
		}

	}

}

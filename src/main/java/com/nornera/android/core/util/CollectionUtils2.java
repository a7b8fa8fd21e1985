package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionUtils2
{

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

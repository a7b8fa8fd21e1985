/*
 * Answers whether a class can be loaded by name and keeps each answer in a process-wide concurrent
 * map, so later calls for that name skip Class.forName.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.ConcurrentHashMap;

public final class ClassAvailability
{

	static ConcurrentHashMap< String, Boolean > cache = new ConcurrentHashMap<>( );

	static
	{
		LogTags.buildTagForClass( ClassAvailability.class );
	}

	public static boolean isAvailable( String fullyQualifiedClassName )
	{
		// A null, blank or unloadable name gives false; null and blank names are not cached.
		Boolean available = false;

		if ( fullyQualifiedClassName != null && !fullyQualifiedClassName.trim().isEmpty() )
		{
			if ( cache.containsKey( fullyQualifiedClassName ) )
			{
				available = cache.get( fullyQualifiedClassName );
			}
			else
			{
				try
				{
					Class.forName( fullyQualifiedClassName );
					available = true;
				}
				catch ( ClassNotFoundException ignored )
				{
					// ignore
				}

				cache.put( fullyQualifiedClassName, available );
			}
		}

		return available;
	}
}

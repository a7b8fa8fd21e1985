/*
 * Keeps one Marker service per type, keyed by the type's canonical name; a later put replaces an
 * earlier one.
 */
package com.nornera.android.core.util;

import java.util.HashMap;

public class ServiceRegistry
{
	private static HashMap< String, Object > services = new HashMap<>();

	public static < T extends Marker > T get( Class< ? > type )
	{
		return ( T ) services.get( type.getCanonicalName( ) );
	}

	public static void put( Class< ? > type, Marker service )
	{
		services.put( type.getCanonicalName( ), service );
	}
}

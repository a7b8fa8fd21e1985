/*
 * Builds a T with no arguments; being a Marker, ServiceRegistry can hold it.
 */
package com.nornera.android.core.util;

public interface Factory< T > extends Marker
{

	T create( );
	
}

/*
 * Builds a T from a Context and an uncaught-exception handler.
 */
package com.nornera.android.core.util;

import android.content.Context;

public interface ContextFactory< T > extends Marker
{

	T create( Context context, Thread.UncaughtExceptionHandler handler );

}

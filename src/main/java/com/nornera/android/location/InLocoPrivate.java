/*
 * Static entry points that run the named location modules with a context.
 * requestLocalizationRefresh instead ignores its context and asks the updater from
 * LocationSdkAccessor to refresh, so that updater must already exist.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.location.private_.LocationModules;
import com.nornera.android.location.private_.LocationSdkAccessor;

/**
 * Entry points through which the engagement SDK starts the location SDK (EngageModules' SDK module).
 * Each runs the location modules (location.private_.LocationModules) up to the one it names.
 */
public final class InLocoPrivate
{
	private InLocoPrivate( )
	{
	}

	public static void initConfigurableModels( final Context context )
	{
		LocationModules.CONFIGURABLE_MODELS_MODULE.run( context );
	}

	public static void initLocation( final Context context )
	{
		LocationModules.SDK_MODULE.run( context );
	}

	public static void requestLocalizationRefresh( final Context context )
	{
		LocationSdkAccessor.getLocationUpdater( ).refreshLocalization( );
	}
}

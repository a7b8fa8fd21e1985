package com.nornera.android.location;

import android.content.Context;

/**
 * Entry points through which the engagement SDK starts the location SDK (EngageModules' SDK module).
 * The location engine (location.private_.LocationModules) is not in the build yet: the location
 * issue runs its modules from these methods.
 */
public final class InLocoPrivate
{
	private InLocoPrivate( )
	{
	}

	public static void initConfigurableModels( final Context context )
	{
	}

	public static void initLocation( final Context context )
	{
	}

	public static void requestLocalizationRefresh( final Context context )
	{
	}
}

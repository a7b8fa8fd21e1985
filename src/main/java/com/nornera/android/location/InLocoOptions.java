/*
 * Process-wide singleton over one preference store that holds the location SDK's key, cache size
 * and flags. Each getter reads the store again, and each setter writes one value and commits it,
 * so no copy is kept in memory. When nothing has been set, logs and tracking default to on,
 * development to off, and the key to null.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.data.PreferencesManager.PreferenceStore;

/**
 * Options of the location SDK, kept in preferences as InLocoEngagementOptions keeps the engagement
 * ones; the engagement SDK copies its options here before it starts location.
 */
public final class InLocoOptions
{
	/**
	 * The store name is also the prefix of every key, for example
	 * "com.nornera.android.location.InLocoOptions#LOCATION_KEY".
	 */
	private static final String PREFS_NAME = "com.nornera.android.location.InLocoOptions";
	private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";
	private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";
	private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
	private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";
	private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";

	private static InLocoOptions sInstance;

	private final Context mContext;

	private InLocoOptions( final Context context )
	{
		// Keeps the application context, so the singleton does not hold an activity or service.
		mContext = context.getApplicationContext( );
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance; the context of the first
	 * call is the one that is kept.
	 */
	public synchronized static InLocoOptions getInstance( final Context context )
	{
		if ( sInstance == null )
		{
			sInstance = new InLocoOptions( context );
		}
		return sInstance;
	}

	private PreferenceStore prefs( )
	{
		// Looked up on every access rather than held in a field.
		return PreferencesManager.getInstance( mContext ).getStore( PREFS_NAME );
	}

	public String getLocationKey( )
	{
		return prefs( ).getString( PREFS_LOCATION_KEY, null );
	}

	public void setLocationKey( final String locationKey )
	{
		prefs( ).putString( PREFS_LOCATION_KEY, locationKey ).commit( );
	}

	public void setGeneralCacheSize( final long cacheSize )
	{
		prefs( ).putLong( PREFS_CACHE_SIZE, cacheSize ).commit( );
	}

	public boolean isDevelopmentEnvironment( )
	{
		return prefs( ).getBoolean( PREFS_DEVELOPMENT_ENABLED, false );
	}

	public void setLogEnabled( final boolean enabled )
	{
		prefs( ).putBoolean( PREFS_LOGS_ENABLED, enabled ).commit( );
	}

	public boolean isLogEnabled( )
	{
		return prefs( ).getBoolean( PREFS_LOGS_ENABLED, true );
	}

	public void setLocationTrackingEnabled( final boolean enabled )
	{
		prefs( ).putBoolean( PREFS_LOCATION_TRACKING_ENABLED, enabled ).commit( );
	}

	public boolean isLocationTrackingEnabled( )
	{
		return prefs( ).getBoolean( PREFS_LOCATION_TRACKING_ENABLED, true );
	}
}

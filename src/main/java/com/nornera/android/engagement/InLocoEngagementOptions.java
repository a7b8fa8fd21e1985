/*
 * Stores SDK settings (application ID, cache size, development flag, logging and location
 * tracking) in the one preferences store named PREFS_NAME, fetched through PreferencesManager on
 * every access. No setting is cached in a field: each getter reads the store and each setter
 * writes one key and commits, so every instance sees the same values. getInstance keeps one
 * process-wide instance, and reset clears the store and drops that instance.
 */
package com.nornera.android.engagement;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.data.PreferencesManager.PreferenceStore;
import com.nornera.android.core.util.PlayServices;
import com.nornera.android.core.util.ValidationUtils;

@SuppressLint( "CommitPrefEdits" )
public final class InLocoEngagementOptions
{

	// Preferences file name
	private static final String PREFS_NAME = "com.nornera.android.engagement.InLocoEngagementOptions";

	// Preferences keys
	private static final String PREFS_LOCATION_KEY = PREFS_NAME + "#LOCATION_KEY";

	/**
	 * Has a different prefix from the other keys; getApplicationId falls back to it, and nothing
	 * here writes it.
	 */
	private static final String PREFS_ADS_KEY = "com.nornera.android.engagement.NorneRaEngagementOptions#ADS_KEY";

	private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";

	private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";

	private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";

	private static final String PREFS_LOCATION_TRACKING_ENABLED = PREFS_NAME + "#LOCATION_TRACKING_ENABLED";

	// Defaults
	private static final long CACHE_SIZE_DEFAULT = 10485760L; // 10 MB

	// Attributes
	@SuppressLint( "StaticFieldLeak" )
	private static InLocoEngagementOptions sInstance;

	private final Context mContext;

	public InLocoEngagementOptions( final Context context )
	{
		// Holding the application context keeps the caller's Activity from being retained by the
		// static singleton.
		mContext = context.getApplicationContext( );
	}

	private void clear( )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		prefs.clear();
	}

	/**
	 * The first caller's context fixes the instance; later calls ignore their context argument
	 * until reset.
	 */
	public synchronized static InLocoEngagementOptions getInstance( final Context context )
	{
		if ( sInstance == null )
		{
			sInstance = new InLocoEngagementOptions( context );
		}

		return sInstance;
	}

	private static PreferenceStore getPrefsEntry( final Context context )
	{
		return PreferencesManager.getInstance( context ).getStore( PREFS_NAME );
	}

	public static void reset( final Context context )
	{
		PreferenceStore prefs = getPrefsEntry( context );
		prefs.clear();
		// Dropping the singleton makes the next getInstance rebuild it from that caller's context.
		sInstance = null;
	}

	public String getApplicationId( )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		String appId = prefs.getString( PREFS_LOCATION_KEY, null );
		// A null under the location key falls back to the ads key, so an ID set here overrides any
		// value stored there.
		return appId == null ? prefs.getString( PREFS_ADS_KEY, null ) : appId;
	}

	public void setApplicationId( final String applicationId )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		prefs.putString( PREFS_LOCATION_KEY, applicationId );
		prefs.commit();
	}

	public long getCacheSize( )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		return prefs.getLong( PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT );
	}

	public void setCacheSize( final long cacheSize )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		prefs.putLong( PREFS_CACHE_SIZE, cacheSize );
		prefs.commit();
	}

	public void setDevelopmentDevices( final String... advertisingIds )
	{

		final boolean activated;

		// If Play services has not yet been checked off the main thread, a call from the main
		// thread gets null here and stores false.
		String deviceId = PlayServices.getAdvertisingId( mContext );

		if ( ValidationUtils.isEmpty( deviceId ) || advertisingIds == null )
		{
			activated = false;
		}
		else
		{
			boolean contains = false;

			// Example: with device ID "abc" and arguments ("xyz", "abc"), the loop stops at the
			// second entry and stores true; with no arguments or no device ID, false is stored.
			for ( final String advertisingId : advertisingIds )
			{
				if ( deviceId.equals( advertisingId ) )
				{
					contains = true;
					break;
				}
			}

			activated = contains;
		}

		PreferenceStore prefs = getPrefsEntry( mContext );
		prefs.putBoolean( PREFS_DEVELOPMENT_ENABLED, activated );
		prefs.commit();
	}

	public boolean isDevelopmentEnvironment( )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		return prefs.getBoolean( PREFS_DEVELOPMENT_ENABLED, false );
	}

	public void setLogEnabled( final boolean enabled )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		prefs.putBoolean( PREFS_LOGS_ENABLED, enabled );
		prefs.commit();
	}

	public boolean isLogEnabled( )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		// Logging and location tracking both default to on when nothing is stored.
		return prefs.getBoolean( PREFS_LOGS_ENABLED, true );
	}

	public void setLocationTrackingEnabled( final boolean enabled )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		prefs.putBoolean( PREFS_LOCATION_TRACKING_ENABLED, enabled );
		prefs.commit();
	}

	public boolean isLocationTrackingEnabled( )
	{
		PreferenceStore prefs = getPrefsEntry( mContext );
		return prefs.getBoolean( PREFS_LOCATION_TRACKING_ENABLED, true );
	}

}

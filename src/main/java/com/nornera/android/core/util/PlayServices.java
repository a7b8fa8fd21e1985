/*
 * Reports whether Google Play services is usable, and when it is, reads the advertising ID, the
 * limit-ad-tracking flag, a version constant and whether the geofence classes exist. isAvailable
 * gates every other method: under the class lock it keeps its first off-main-thread answer in a
 * static field and logs why a check failed. The advertising-ID methods fetch the ID info again on
 * each call. Their failures are logged and become null or false.
 */
package com.nornera.android.core.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.Logger;

public final class PlayServices
{

	/**
	 * Stays null until the first off-main-thread check, then holds that answer for the rest of the
	 * process, since nothing here resets it.
	 */
	private static Boolean available;

	public synchronized static boolean isAvailable( Context context )
	{
		Integer isAvailable = null;

		// The check refuses the main thread: an answer there is false and not kept, so that a later
		// call from another thread reads Play services.
		if ( available == null && ValidationUtils.isMainThread( ) )
		{
			return false;
		}

		if ( available == null )
		{
			try
			{
				// Set to false before the checks, so an exception or a missing class leaves false
				// stored, and the finally block can unbox a non-null value.
				available = false;
				ValidationUtils.checkNotOnMainThread( "GooglePlayServices isAvailable" );

				// Checking the class by name first keeps GoogleApiAvailability from being touched
				// when the library is not in the app.
				if ( ClassAvailability.isAvailable( "com.google.android.gms.common.GoogleApiAvailability" ) )
				{
					isAvailable = GoogleApiAvailability.getInstance( ).isGooglePlayServicesAvailable( context );
					available = isAvailable == ConnectionResult.SUCCESS;
				}
			}
			catch ( Exception e )
			{
				available = false;
			}
			finally
			{
				// isAvailable holds a code only when the service call completed; that decides
				// between the code-specific warning and the missing-dependency warning.
				if ( !available )
				{
					if ( isAvailable != null )
					{
						String errorMsg = getErrorMessage( isAvailable );
						Logger.logWarning( "GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " + isAvailable + " (" + errorMsg + ")" );
					}
					else
					{
						Logger.logWarning( "GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?" );
					}
				}
			}
		}

		return available;
	}

	public static int getVersionCode(Context context)
	{
		if (isAvailable(context))
		{
			// The value returned is a constant from the client library, not a version read from
			// the device; -1 means Play services is unavailable.
			return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

		}
		return -1;
	}

	public static boolean isAdvertisingIdAvailable( Context context )
	{
		return isAvailable( context ) && ClassAvailability.isAvailable( "com.google.android.gms.ads.identifier.AdvertisingIdClient" );
	}

    /**
     * Returns the Advertising Id of the user's device, or null if it can't be obtained.
     */
	public synchronized static String getAdvertisingId( Context context )
	{
		String advertisingId = null;
		// The result stays null when Play services or the AdvertisingIdClient class is missing,
		// when the info call throws, or when it returns no info.
		if ( isAdvertisingIdAvailable( context ) )
		{
			try
			{
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo( context );
				if ( info != null )
				{
					advertisingId = info.getId();
				}
			}
			catch ( Exception e )
			{
				Logger.logWarning( "GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()" );
			}
		}

		return advertisingId;
	}

	public synchronized static boolean isLimitAdTrackingEnabled( Context context )
	{
		boolean limitAdTrackingEnabled = false;

		if ( isAdvertisingIdAvailable( context ) )
		{
			try
			{
				// Fetched again on each call rather than shared with getAdvertisingId; any failure
				// leaves false.
				AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo( context );
				if ( info != null )
				{
					limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
				}
			}
			catch ( Exception e )
			{
				Logger.logWarning( "GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()" );
			}
		}

		return limitAdTrackingEnabled;
	}


	public static boolean isGeofenceAvailable( Context context )
	{
		return isAvailable( context ) && ClassAvailability.isAvailable( "com.google.android.gms.location.Geofence" );
	}


	/**
	 * Maps a ConnectionResult code to a label for the warning log; any code not listed gives
	 * "Unknown Code".
	 */
	private static String getErrorMessage( int e )
	{
		switch (e)
		{
			case ConnectionResult.SERVICE_MISSING:
				return "Service Missing";

			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
				return "Service Version Update Required";

			case ConnectionResult.SERVICE_DISABLED:
				return "Service Disabled";

			case ConnectionResult.SIGN_IN_REQUIRED:
				return "Sign in Required";

			case ConnectionResult.INVALID_ACCOUNT:
				return "Invalid Account";

			case ConnectionResult.RESOLUTION_REQUIRED:
				return "Resolution Required";

			case ConnectionResult.NETWORK_ERROR:
				return "Network Error";

			case ConnectionResult.INTERNAL_ERROR:
				return "Internal Error";

			case ConnectionResult.SERVICE_INVALID:
				return "Service Invalid";

			case ConnectionResult.DEVELOPER_ERROR:
				return "Developer error";

			case ConnectionResult.LICENSE_CHECK_FAILED:
				return "License check failed";

			case ConnectionResult.CANCELED:
				return "Canceled";

			case ConnectionResult.TIMEOUT:
				return "Timeout";

			case ConnectionResult.INTERRUPTED:
				return "Interrupted";

			case ConnectionResult.API_UNAVAILABLE:
				return "API Unavailable";

			case ConnectionResult.SIGN_IN_FAILED:
				return "Sign in Failed";

			case ConnectionResult.SERVICE_UPDATING:
				return "Service Updating";

			default:
				return "Unknown Code";
		}
	}
}

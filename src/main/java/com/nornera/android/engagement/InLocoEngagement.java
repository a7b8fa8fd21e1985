/*
 * Public entry points for the engagement SDK: initialization, permission requests, event tracking,
 * push registration and opt-in or opt-out, showing notifications, and decoding received push
 * payloads. Almost every call first initializes EngageModules.mainModule with the singleton
 * options for its context, then reaches a service through EngagementServiceLocator. Most work runs
 * as a Runnable on Threads.runInPool, so those methods return at once and report results only
 * through callbacks, if any. Each method handles errors its own way: some send Throwables to the
 * config's notifyError, some log them, and some let exceptions escape.
 */
package com.nornera.android.engagement;

import android.app.Activity;
import android.content.Context;

import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionCallback;
import com.nornera.android.core.util.DisplayDensityProvider;
import com.nornera.android.core.util.Threads;
import com.nornera.android.core.util.ValidationUtils;
import com.nornera.android.engagement.private_.EngageModules;
import com.nornera.android.engagement.private_.EngagementServiceLocator;
import com.nornera.android.engagement.private_.PushMessageParser;
import com.nornera.android.engagement.private_.RemoteMessage;
import com.nornera.android.engagement.request.OptInDeviceRequest;
import com.nornera.android.engagement.request.OptOutDeviceRequest;
import com.nornera.android.engagement.request.RegisterDeviceCallback;
import com.nornera.android.engagement.request.RegisterDeviceRequest;
import com.nornera.android.engagement.request.UnregisterDeviceRequest;

import java.util.Map;

/**
 * Provides a set of methods for using <b>InLocoEngagement</b> in Android projects
 * for trackings and notification.
 *
 * <p>
 * A basic usage would look like this:
 *
 * <pre>
 * public class MainActivity extends Activity {
 *
 *     protected void onCreate(Bundle savedInstanceState) {
 *
 *         InLocoEngagement.init(this, InLocoEngagementOptions.getInstance(this));
 *         ...
 *     }
 * }
 * </pre>
 */
public class InLocoEngagement
{

	/**
	 * Log tag passed along with errors to notifyError.
	 */
	private static String TAG = LogTags.buildTagForClass( InLocoEngagement.class );

	public static void init( final Context context, final InLocoEngagementOptions options )
	{
		try
		{
			// Initializes sdkModule, not mainModule as the other entry points do; any Throwable,
			// errors included, goes to onError instead of the caller.
			EngageModules.sdkModule.initialize( context, options );
		}
		catch ( Throwable t )
		{
			onError( t );
		}
	}

	public static void requestPermissions(
			final Activity activity,
			final String[] permissions,
			boolean requestOnSettings,
			final PermissionCallback callback )
	{
		try
		{
			// Runs on the calling thread: mainModule is initialized and the dispatcher is called
			// before this method returns.
			EngageModules.mainModule.initialize( activity, InLocoEngagementOptions.getInstance( activity ));

			EngagementServiceLocator
					.getDispatcher()
					.requestPermissions( activity, permissions, requestOnSettings, callback );
		}
		catch ( Throwable t )
		{
			onError( t );
		}
	}

	/**
	 * Tracks any event related to the user.
	 *
	 * @param context   the context
	 * @param eventName the name of the event being tracked
	 */
	public static void trackEvent( final Context context, final String eventName )
	{
		trackEvent( context, eventName, null );
	}

	/**
	 * Tracks any event related to the user.
	 *
	 * @param context   the context
	 * @param eventName the name of the event being tracked
	 * @param eventData arbitrary event data to be tracked, appended to the event itself
	 */
	public static void trackEvent( final Context context, final String eventName, final Map< String, String > eventData )
	{
		try
		{

			// Validation runs on the caller's thread before anything is queued. The catch below
			// covers only NullPointerExceptions raised here, not ones thrown later inside the
			// Runnable on a pool thread.
			ValidationUtils.checkNotNull( eventName, "eventName" );

			Threads.runInPool( new Runnable( )
			{

				@Override
				public void run( )
				{
					// Each task initializes mainModule itself before using the locator, instead of
					// relying on init having been called.
					EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
					EngagementServiceLocator.getEngagementTracker( ).trackEvent( eventName, eventData );
				}
			} );
		}
		catch ( NullPointerException e )
		{
			Logger.logError( "Could not track event " + eventName, e );
		}
	}

	/**
	 * Registers the device for InLocoEngagement push services.
	 *
	 * @param context the context
	 * @param request the request object
	 */
	public static void registerDeviceForPushServices( final Context context, final RegisterDeviceRequest request )
	{
		// Passes a null callback, so the outcome of registration is not reported.
		registerDeviceForPushServices( context, request, null );
	}

	/**
	 * Registers the device for InLocoEngagement push services.
	 *
	 * @param context  the context
	 * @param request  the request object
	 * @param callback the callback object to get the result of this operation
	 */
	public static void registerDeviceForPushServices( final Context context, final RegisterDeviceRequest request, final RegisterDeviceCallback callback )
	{
		Threads.runInPool( new Runnable( )
		{

			@Override
			public void run( )
			{
				EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
				// The DataCallback turns the controller's result into a RegisterDeviceResult:
				// success builds an empty result and failure wraps the CoreException. Both are
				// dropped when callback is null.
				EngagementServiceLocator.getPushController( ).registerDevice( request, new DataCallback< Void >( )
				{

					@Override
					public void onSuccess( Void data )
					{
						if ( callback != null )
						{
							callback.onDeviceRegisterCallback( new RegisterDeviceResult( ) );
						}
					}

					@Override
					public void onError( CoreException e )
					{
						if ( callback != null )
						{
							callback.onDeviceRegisterCallback( new RegisterDeviceResult( e ) );
						}
					}
				}, true );
			}
		} );
	}

	public static void optInForPushNotifications( final Context context )
	{
		// Uses a default request built from an empty builder.
		optInForPushNotifications( context, new OptInDeviceRequest.Builder( ).build( ) );
	}

	public static void optInForPushNotifications( final Context context, final OptInDeviceRequest request )
	{
		Threads.runInPool( new Runnable( )
		{

			@Override
			public void run( )
			{
				EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
				// No callback is passed, so the caller gets no word of whether the opt-in
				// succeeded.
				EngagementServiceLocator.getPushController( ).optIn( request, null, true );
			}
		} );
	}

	public static void optOutOfPushNotifications( final Context context )
	{
		optOutOfPushNotifications( context, new OptOutDeviceRequest.Builder( ).build( ) );
	}

	public static void optOutOfPushNotifications( final Context context, final OptOutDeviceRequest request )
	{
		Threads.runInPool( new Runnable( )
		{

			@Override
			public void run( )
			{
				EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
				EngagementServiceLocator.getPushController( ).optOut( request, null, true );
			}
		} );
	}

	/**
	 * Unregister the device from the InLocoEngagement push services.
	 *
	 * @param context the context
	 * @param request the request object to remove context information
	 */
	@Deprecated
	public static void unregisterDeviceForPushServices( final Context context, final UnregisterDeviceRequest request )
	{
		// Turns the old request into an opt-out that carries only its user ID; a null request
		// becomes a null OptOutDeviceRequest passed straight to optOut.
		optOutOfPushNotifications( context, request != null ? new OptOutDeviceRequest.Builder( ).setUserId( request.getUserId( ) ).build( ) : null );
	}

	/**
	 * Returns <code>true</code> if the device is currently registered, <code>false</code> otherwise.
	 *
	 * @return <code>true</code> if the device is currently registered, <code>false</code> otherwise.
	 */
	public static boolean isDeviceRegistered( )
	{
		try
		{
			// Reads the stored register state synchronously on the calling thread; if reading it
			// throws JsonMappingException, the device counts as not registered.
			return EngagementServiceLocator.getResourceLoader( ).isRegisterDeviceState( );
		}
		catch ( JsonMappingException e )
		{
			Logger.logError( "Could not verify if the device was registered", e );
			return false;
		}
	}

	public static void presentNotification( Context context, PushMessage message, int iconDrawable )
	{
		// notificationId defaults to 0.
		presentNotification( context, message, iconDrawable, 0 );
	}

	public static void presentNotification( final Context context, PushMessage message, final int iconDrawable, final int notificationId )
	{
		// The RemoteMessage is built on the caller's thread, so a null message throws here and not
		// inside the task.
		final RemoteMessage remoteMessage = new RemoteMessage( message.getContent( ), message.getActions( ), message.getTrackers( ) );
		Threads.runInPool( new Runnable( )
		{

			@Override
			public void run( )
			{
				EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
				EngagementServiceLocator.getPushHandler( ).showNotification( remoteMessage, iconDrawable, notificationId, null );
			}
		} );
	}


	private static void onError( Throwable t )
	{
		// Hands the Throwable to the config's notifyError, tagged with TAG and the SDK module.
		EngagementServiceLocator.getConfig( ).notifyError( TAG, t, DebugConfig.Modules.SDK );
	}

	public static PushMessage decodeReceivedMessage( final Context context, String json )
	{
		try
		{

			// Parsing runs on the caller's thread so the message can be returned at once; only
			// registering it with the push controller is deferred to the pool.
			PushMessageParser engagePushDecoder = new PushMessageParser( new DisplayDensityProvider( context ) );
			final RemoteMessage remoteMessage = engagePushDecoder.parseJson( json );

			Threads.runInPool( new Runnable( )
			{

				@Override
				public void run( )
				{
					EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
					EngagementServiceLocator.getPushController( ).registerPush( remoteMessage, null );
				}
			} );

			// The returned PushMessage wraps the same RemoteMessage that the queued task
			// registers.
			return new PushMessage( remoteMessage );
		}
		catch ( Exception e )
		{
			// Any parse failure is logged and gives null; nothing is queued then, because the task
			// is created only after parsing succeeds.
			Logger.logError( "Failed to decode message result: " + e.getMessage( ), e );
		}

		return null;
	}

	public static PushMessage decodeReceivedMessage( final Context context, Map< String, String > data )
	{
		try
		{
			PushMessageParser pushDecoder = new PushMessageParser( new DisplayDensityProvider( context ) );
			// Same flow as the JSON overload, but parsing a key-value map.
			final RemoteMessage remoteMessage = pushDecoder.parseMap( data );

			Threads.runInPool( new Runnable( )
			{

				@Override
				public void run( )
				{
					EngageModules.mainModule.initialize( context, InLocoEngagementOptions.getInstance( context ) );
					EngagementServiceLocator.getPushController( ).registerPush( remoteMessage, null );
				}
			} );

			return new PushMessage( remoteMessage );

		}
		catch ( Exception e )
		{
			Logger.logError( "Failed to decode message result: " + e.getMessage( ), e );
		}

		return null;
	}
}

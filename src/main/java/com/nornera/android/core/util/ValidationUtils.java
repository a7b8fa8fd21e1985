package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.data.AppIdSetting;
import com.nornera.android.core.data.NamedStorage;
import com.nornera.android.core.data.NetworkRuntimeException;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class with operations for validating data types
 */
public final class ValidationUtils
{

    private static final String TAG = LogTags.buildTagForClass(ValidationUtils.class);

    /**
     * Manifest permissions checked by checkRequiredPermissions; each missing one is logged and
     * reported separately.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"
    };

    private ValidationUtils()
    {

    }

    /**
     * @param appIdSetting the class that wraps the setting, must be non-null
     * @throws NamedStorage if there's no app id registered
     * @throws NetworkRuntimeException if device does not meet minimum API
     * requirements
     */
    public static void requireAppId(AppIdSetting appIdSetting) throws NamedStorage,
            NetworkRuntimeException
    {
        // The SDK check runs first, so an old device fails with NetworkRuntimeException even when
        // an app id is registered.
        checkMinSdk();
        if (!hasAppId(appIdSetting))
        {
            throw new NamedStorage("You must register your application with an id " +
                    "before using this service");
        }
    }

    /**
     * @param appIdSetting the class that wraps the setting, must be non-null
     * @return true if app id is not empty
     */
    public static boolean hasAppId(AppIdSetting appIdSetting)
    {
        // A null setting and an empty id both count as no app id.
        return appIdSetting != null && !isEmpty(appIdSetting.getAppId());
    }

    /**
     * @return <code>true</code> if current SDK version is bigger or equal than
     * 18. <code>false</code> otherwise.
     */

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAtLeastApi18()
    {
        return Build.VERSION.SDK_INT >= 18;
    }

    /**
     * @return <code>true</code> if current SDK version is less than 23.
     * <code>false</code> otherwise.
     */

    public static boolean isBelowApi23()
    {
        return Build.VERSION.SDK_INT < 23;
    }

    /**
     * @return <code>true</code> if we are running on the UI Thread,
     * <code>false</code> otherwise.
     */
    public static boolean isMainThread() throws RuntimeException
    {
        // Compares loopers, so a background thread with no looper yields false.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * @return <code>true</code> if current SDK version is bigger or equal than
     * 14. <code>false</code> otherwise.
     */

    public static boolean isAtLeastApi14()
    {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * @return <code>true</code> once the SDK holds a context on a supported device.
     */
    public static boolean isEnvironmentValid()
    {
        return AppContext.get() != null && isAtLeastApi14();
    }

    /**
     * Throws unless the SDK holds a context on a supported device.
     */
    public static void checkInitialized()
    {
        if (!isEnvironmentValid())
        {
            throw new IllegalStateException("The SDK must be initialized before calling this method.");
        }
    }

    /**
     * Checks if the Android Support v4 library is present in the classpath of
     * the host project. If it isn't, logs a configuration error and notifies
     * the debug config.
     */
    public static void checkSupportLibrary()
    {
        try
        {
            // The lookup only tests whether the class can be loaded; a missing class is reported
            // but never rethrown.
            Class.forName("b.f.e");
        }
        catch (ClassNotFoundException e)
        {
            Logger.logError("Configuration error: Missing required library 'Android Support v4'");

            DebugConfig.ConfigChecker.instance.onConfigurationError();
        }
    }

    /**
     * Check if current device meets the minimum API requirements
     * @throws NetworkRuntimeException if device does not meet minimum API
     * requirements
     */
    public static void checkMinSdk() throws NetworkRuntimeException
    {
        // API 14 is the floor here; below it the caller gets an exception that carries the minimum
        // and the current version.
        if (isAtLeastApi14()) return;

        String msg =
                String.format(Locale.US,
                        "This device SDK version is below the minimum required version. " +
                                "Minimum: %s, Current %s",
                        14,
                        Build.VERSION.SDK_INT);

        throw new NetworkRuntimeException(msg);
    }

    /**
     * Checks if the host project has the required permissions and notifies the
     * debug config if there's any missing
     *
     * @param context current android context
     */
    public static void checkRequiredPermissions(Context context)
    {
        // Every permission is checked without stopping at the first miss, so each missing one is
        // logged.
        for (String permission : PERMISSIONS)
        {
            if (!hasPermission(context, permission))
            {
                DebugConfig.ConfigChecker.instance.onConfigurationError();
                Logger.logError("Missing required permission: " + permission +
                        ". It's required to include the permission in your AndroidManifest file");
            }
        }
    }

    /**
     * Checks if all required permissions are granted
     *
     * @param context current android context
     */
    public static void checkPermissions(Context context)
    {
        checkRequiredPermissions(context);
    }

    /**
     * Checks if the given permission is present
     *
     * @param context   current android context
     * @param permision name of the permission
     * @return <code>true</code> if the permission is present, <code>false</code>
     * otherwise
     */
    public static boolean hasPermission(Context context, String permision)
    {
        // checkCallingOrSelfPermission also grants when the calling process holds the permission,
        // not only this app.
        return context.checkCallingOrSelfPermission(permision) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Validates that the given argument is not null
     *
     * @param argument the argument to check
     * @param argName  the argument name that will appear on the exception
     * @throws NullPointerException if the argument is null
     */
    public static void checkNotNull(Object argument, String argName)
    {
        if (argument == null)
        {
            throw new NullPointerException("Argument '" + argName + "' cannot be null");
        }
    }

    /**
     * Validates that the current application has the corresponding permission
     *
     * @param context    Current Android context
     * @param permission the permission in question
     * @return <code>true</code> if the permission is granted, <code>false</code>
     * otherwise
     */
    public static boolean isPermissionGranted(Context context, String permission)
    {
        // Below API 23 this returns true without checking; the runtime grant is checked on 23 and up.
        return isBelowApi23() || hasPermission(context, permission);
    }

    /**
     * Validates that any given {@link String} argument is not null or empty
     *
     * @param argument the argument to check
     * @param argName  the argument name that will appear on the exception
     * @throws IllegalArgumentException if the argument is null or empty
     */
    public static void checkNotEmpty(String argument, String argName)
    {
        if (isEmpty(argument))
        {
            throw new IllegalArgumentException("Argument '" + argName + "' cannot be null or empty");
        }
    }

    /**
     * Validates that the current {@link Thread} is not the Android UI Thread
     *
     * @param message the message to log if the current {@link Thread} is
     *                indeed the Android UI Thread
     * @throws RuntimeException if this is Android UI Thread
     */
    public static void checkNotOnMainThread(String message) throws RuntimeException
    {
        if (isMainThread())
        {
            throw new RuntimeException("[" + message + "] You can't execute this operation on the UI Thread");
        }
    }

    /**
     * Validates that given {@link Long} argument is not negative
     *
     * @param argument the argument to check
     * @param argName  the argument name that will appear on the exception
     * @return <code>true</code> if statement is satisfied
     * @throws IllegalArgumentException if the argument is negative
     */
    public static boolean checkNotNegative(long argument, String argName)
    {
        // Zero passes; only values below zero throw.
        if (argument < 0)
        {
            throw new IllegalArgumentException("Argument '" + argName + "' cannot be negative");
        }

        return true;
    }

    /**
     * @return Returns <code>true</code> if current API version is greater than
     * or equal to API 23
     */
    public static boolean isAtLeastApi23()
    {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Validates that a {@link Collection} is null or empty
     *
     * @param argument A {@link Collection} to check
     * @return <code>true</code> if the {@link Collection} is null or empty and
     * false otherwise
     */
    public static boolean isEmpty(Collection<?> argument)
    {
        return argument == null || argument.size() == 0;
    }

    /**
     * Validates that a {@link Map} is null or empty
     *
     * @param argument A {@link Map} to check
     * @return <code>true</code> if the {@link Map} is null or empty and false
     * otherwise
     */
    public static boolean isEmpty(Map<?, ?> argument)
    {
        return argument == null || argument.size() == 0;
    }

    /**
     * Validates that all strings sent as input are not null nor empty
     *
     * @param values input values to be validated
     * @return <code>true</code> if all input values are not null nor empty,
     * false otherwise
     */
    public static boolean allNotEmpty(String... values)
    {
        // A null or empty varargs array returns false rather than true.
        if (values == null || values.length == 0) return false;

        for (String value : values)
        {
            if (isEmpty(value))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Validates that the given {@link String} argument is null or empty
     *
     * @param argument the argument to check
     * @return <code>true</code> if the argument is null or empty and false
     * otherwise
     */
    public static boolean isEmpty(String argument)
    {
        // Whitespace-only strings are not treated as empty.
        return argument == null || argument.length() == 0;
    }

    /**
     * @return <code>true</code> if current SDK version is bigger or equal than
     * 17. <code>false</code> otherwise.
     */

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isAtLeastApi17()
    {
        return Build.VERSION.SDK_INT >= 17;
    }

    /**
     * Check if app targets a version of the SDK above the given one
     *
     * @param context the current context
     * @param version the version
     * @return true if app targets a version above the given one or the package
     * can't be found
     */
    public static boolean targetsAbove(Context context, int version)
    {
        try
        {
            // Strictly greater: a target equal to version returns false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);

            return applicationInfo.targetSdkVersion > version;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.w(TAG, "Package name not found");

            // An unknown package counts as targeting above, so callers take the newer-SDK path.
            return true;
        }
    }

    public static boolean isReceiverRegistered(Context context, Class<?> receiver, String action)
    {
        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(context, receiver);

        if (action != null)
        {
            intent.setAction(action);
        }

        // An explicit component intent, so results can list only the given receiver class.
        List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);

        for (ResolveInfo resolveInfo : resolveInfos)
        {
            String receiverName = resolveInfo.activityInfo.name;

            try
            {
                // Resolved names are loaded and compared as classes; a name that cannot be loaded
                // stops the scan and returns false.
                Class receiverClass = Class.forName(receiverName);

                if (receiverClass.equals(receiver))
                {
                    return true;
                }
            }
            catch (ClassNotFoundException e)
            {
                break;
            }
        }

        return false;
    }
    
}

package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.data.CoreException;

/**
 * Static wrappers over android.util.Log. Every message goes under the shared SdkCore tag, and
 * nothing is written unless DebugConfig reports logging as enabled.
 */
public final class Logger
{

    public static void logInfoPersisted(Context context, String message)
    {
        if(DebugConfig.isLogEnabled()) {
            LogTags.logInfoAndStore(context, LogTags.TAG_NAME, message);
        }
    }

    public static void logInfo(String message)
    {

        if(DebugConfig.isLogEnabled()) {
            Log.i(LogTags.TAG_NAME, message);
        }
    }

    public static void logWarning(String message)
    {

        if(DebugConfig.isLogEnabled()) {
            Log.w(LogTags.TAG_NAME, message);
        }
    }

    public static void logWarningWithException(String message, Throwable throwable)
    {
        if(DebugConfig.isLogEnabled()) {
            // The throwable is described only inside the guard, so nothing is built when logging
            // is off.
            message += ". " + CoreException.describe(throwable);
            Log.w(LogTags.TAG_NAME, message);
        }
    }

    public static void logError(String message)
    {
        if(DebugConfig.isLogEnabled()) {
            Log.e(LogTags.TAG_NAME, message);
        }
    }

    public static void logError(String message, Throwable throwable)
    {
        if(DebugConfig.isLogEnabled()) {
            Log.e(LogTags.TAG_NAME, message, throwable);
        }
    }

}

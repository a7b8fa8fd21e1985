package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.AppContext;

public final class LogTags {

    public static final String TAG_NAME = "SdkCore";

    /**
     * Both builders produce "SdkCore:<name>", e.g. "SdkCore:ErrorReporter".
     */
    public static String buildTag(String tagSimpleClassName) {
        return TAG_NAME + ":" + tagSimpleClassName;
    }


    /**
     * Uses the simple name, so same-named classes in different packages share a tag.
     */
    public static String buildTagForClass(Class<?> tagSimpleClass) {
        return TAG_NAME + ":" + tagSimpleClass.getSimpleName();
    }

    /**
     * Writes an error log and passes its message to the log store.
     *
     * @param context the application's {@link Context}.
     * @param TAG     the log's TAG
     * @param message the log's message
     * @param e       the error
     */
    public static void logErrorAndStore(Context context, String TAG, String message, Throwable e) {
        Log.e(TAG, message, e);
        LogDatabaseHelper.saveLogEntry(context, message);
    }

    public static void logInfoAndStore(Context context, String TAG, String message) {
        Log.i(TAG, message);
        LogDatabaseHelper.saveLogEntry(context, message);
    }


    public static void logError(String TAG, String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void logInfo(String TAG, String message) {
        Log.i(TAG, message);
    }

    /**
     * e must be non-null because its message is read. A throwable without a message stores
     * "<message>. Error: null".
     */
    public static void logWarningAndStore(Context context, String TAG, String message, Throwable e) {
        Log.w(TAG, message, e);
        LogDatabaseHelper.saveLogEntry(context, message + ". Error: " + e.getMessage());
    }

    public static void logWarningAndStoreMessage(Context context, String TAG, String message) {
        Log.w(TAG, message);
        LogDatabaseHelper.saveLogEntry(context, message);
    }

    /**
     * The first argument is used as the log tag, and ErrorReporter passes its report message
     * there. Without an initialized context, only logcat output is written.
     */
    static void reportCriticalError(String TAG, Throwable t) {
        if (AppContext.context != null) {
            logErrorAndStore(AppContext.get(), TAG, "SdkCore critical error: " + t.getMessage(), t);
        } else {
            logError(TAG, "SdkCore critical error", t);
        }
    }
}

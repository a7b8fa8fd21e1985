package com.nornera.android.core.log;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.Initializer;
import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.DataCallback;
import com.nornera.android.core.data.DataController;
import com.nornera.android.core.data.DataControllerConfig;
import com.nornera.android.core.data.DatabaseManager;
import com.nornera.android.core.data.EventStore;
import com.nornera.android.core.data.HttpRequestor;
import com.nornera.android.core.data.JsonRecordSerializer;
import com.nornera.android.core.data.RequestCallback;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.profile.DeviceInfo;
import com.nornera.android.core.util.BackoffTask;
import com.nornera.android.core.util.PlayServices;
import com.nornera.android.core.util.Threads;

import java.io.File;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Collects SDK errors and uploads them as error log events.
 */
public class ErrorReporter implements ErrorReportSink, Thread.UncaughtExceptionHandler {

    private static final String TAG = LogTags.buildTagForClass(ErrorReporter.class);
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);

    static {
        // The pattern prints a literal 'Z' suffix, so the formatter must run in UTC for that
        // suffix to be true. Otherwise device-local time would be labelled as UTC.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private TimeProvider clock;

    private final Map<String, Serializable> extras;

    public DataController uploader;

    private static final RequestCallback lock = new RequestCallback();

    /**
     * AppContext is initialized first because the payload builder and deleteCriticalErrorDatabase
     * read the application context later. The rest wires one DataController from a database with
     * this object as its callback, an event store bounded by the config's row and file-size
     * limits, an HTTP requestor and a JSON serializer.
     */
    public ErrorReporter(Context context, DataControllerConfig config, TimeProvider clock) {
        AppContext.init(context);
        this.clock = clock;
        this.extras = new HashMap<>();

        // Create the database
        DatabaseManager database = new DatabaseManager(
                context,
                config.getDatabaseName(),
                null,
                config.getDatabaseVersion(),
                this);

        // Create the event store
        EventStore storage = new EventStore(database, config.getMaxDbRows(), config.getMaxFileSize(), clock);

        // Create the requestor
        HttpRequestor.HttpRequestorBuilder builder = new HttpRequestor.HttpRequestorBuilder();
        builder.setContext(context);
        builder.setClient(lock);
        HttpRequestor requestor = builder.build();

        // Create the JsonRecordSerializer
        JsonRecordSerializer serializer = new JsonRecordSerializer();

        // Create the manager
        DataController.DataControllerBuilder manBuilder = new DataController.DataControllerBuilder();
        manBuilder.setContext(context);
        manBuilder.setConfig(config);
        manBuilder.setStorage(storage);
        manBuilder.setSerializer(serializer);
        manBuilder.setRequestor(requestor);
        // This reporter also receives uncaught exceptions from the controller, and those only
        // notify the ERROR_UPLOAD module.
        manBuilder.setExceptionHandler(this);
        this.uploader = manBuilder.build();
    }

    /**
     * The file is deleted only when it exists, so flushes after the first one do nothing here.
     */
    void deleteCriticalErrorDatabase() {
        String databaseName = "NorneRaCriticalError";
        File database = AppContext.get().getDatabasePath(databaseName);
        if (database.exists()) {
            AppContext.get().deleteDatabase(databaseName);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        DebugConfig.Modules.ERROR_UPLOAD.onUncaughtError();
    }

    /**
     * Runs on a background thread. If a callback is given, it hears about a disabled ERROR_UPLOAD
     * module and about any failure while building or queuing the event.
     */
    private void uploadErrorLog(final String message, final Throwable throwable, final Initializer initializer, final boolean uploadFiles, final boolean isCritical, final DataCallback<byte[]> callback) {
        Threads.runInPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (DebugConfig.Modules.ERROR_UPLOAD.isValid()) {
                        // The caller's message becomes the payload tag, and the throwable's
                        // description fills error_msg.
                        Map<String, Serializable> data = buildErrorPayload(message, initializer, CoreException.describe(throwable), stackTraceToString(throwable));
                        uploader.sendEvent(0, data, uploadFiles, callback);
                    } else if (callback != null) {
                        callback.onError(new CoreException("Invalid ERROR_UPLOAD module"));
                    }
                } catch (Throwable t) {
                    if (callback != null) {
                        callback.onError(new CoreException(
                                "Critical Error insertion has failed", t));
                    }
                }
            }
        });
    }

    @Override
    public synchronized void flush() {
        try {
            // Any pending task is cancelled before a new one is created, so only the most recent
            // flush keeps a running task.
            if (uploadTask != null) uploadTask.cancel();
            uploadTask = new BackoffTask() {
                @Override
                protected void doWork() {
                    try {
                        if (DebugConfig.Modules.ERROR_UPLOAD.isValid()) {
                            // The uploader is enabled only while ERROR_UPLOAD is valid. Failures
                            // in this task, and in scheduling it, are swallowed so flush never
                            // throws into its caller.
                            uploader.setEnabled(true);
                            deleteCriticalErrorDatabase();
                        }
                    } catch (Throwable t) {
                    }
                }

                @Override
                protected void onError(Throwable t) {
                }
            };
            uploadTask.scheduleRetry(TAG);
        } catch (Throwable t) {
        }
    }

    /**
     * Captures the full printStackTrace output, including causes, as one string.
     */
    private static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * Extras are merged last into every payload, so a key set here overrides a built-in field of
     * the same name, such as "tag".
     */
    public void putExtra(String key, Serializable value) {
        extras.put(key, value);
    }

    public BackoffTask uploadTask;

    @Override
    public void notifyErrorSilently(String message, Throwable throwable, Initializer initializer, boolean isCritical) {
        // Silent only means no callback. Files are still uploaded.
        notifyError(message, throwable, initializer, true, isCritical, null);
    }

    @Override
    public void notifyError(String message, Throwable throwable, final Initializer initializer) {
        notifyError(message, throwable, initializer, true, true, null);
    }

    /**
     * Logs on the calling thread right away and queues the rest. The module's onCriticalError runs
     * before any upload when isCritical is set. Uploading happens only for a valid initializer in
     * a development environment; in every other case the callback, if any, gets an error.
     */
    void notifyError(final String message, final Throwable throwable, final Initializer initializer, final boolean uploadFiles, final boolean isCritical, final DataCallback<byte[]> callback) {
        LogTags.reportCriticalError(message, throwable);
        Threads.scheduleWithDelay(new Runnable() {
            @Override
            public void run() {
                if (initializer.isValid()) {
                    try {
                        if (isCritical) initializer.onCriticalError();
                        if (DebugConfig.isDevelopmentEnvironment()) {
                            uploadErrorLog(message, throwable, initializer, uploadFiles, isCritical, callback);
                        } else if (callback != null) {
                            callback.onError(new CoreException("Environment state may be Production."));
                        }
                    } catch (Throwable t) {
                        if (callback != null) {
                            callback.onError(new CoreException("Notify error has failed", t));
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new CoreException("Invalid module"));
                    }
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Builds the error payload to be sent to server.
     *
     * @param tag         the error tag
     * @param initializer the module that reported the error
     * @param message     the error message
     * @param stackTrace  the error stack trace
     * @return the payload
     */
    private Map<String, Serializable> buildErrorPayload(String tag, Initializer initializer, String message, String stackTrace) {
        Map<String, Serializable> payload = new HashMap<>();
        payload.put("type", "sdk_error_log");
        payload.put("app_package_name", AppContext.get().getPackageName());
        payload.put("sdk_code_version", 30402);
        String sdt;
        synchronized (DATE_FORMAT) {
            sdt = DATE_FORMAT.format(new Date(clock.getTime()));
        }
        payload.put("sdt", sdt);
        // Spaces and tabs become underscores, e.g. "Net error\tx" becomes "Net_error_x".
        payload.put("tag", tag.replace(' ', '_').replace('\t', '_'));
        payload.put("error_msg", message);
        payload.put("stacktrace", stackTrace);
        // String.valueOf stores "null" for a null initializer instead of throwing.
        payload.put("module", String.valueOf(initializer));
        payload.put("sender_name", "Android-API");
        addDeviceInfo(payload);
        payload.putAll(extras);

        return payload;
    }

    private void addDeviceInfo(Map<String, Serializable> payload) {
        payload.put("os", "android");
        payload.put("os_version", String.valueOf(DeviceInfo.OS_VERSION));
        payload.put("device_model", DeviceInfo.MODEL);
        payload.put("device_manufacturer", DeviceInfo.MANUFACTURER);
        payload.put("mad_id", PlayServices.getAdvertisingId(AppContext.get()));
        payload.put("google_aid", PlayServices.getAdvertisingId(AppContext.get()));
        payload.put("ilm_id", DeviceInfo.getSdkUserId(AppContext.get()));
    }
}

package com.nornera.android.location.private_;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.data.PreferencesManager.PreferenceStore;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionCallback;
import com.nornera.android.core.permissions.PermissionRequester;
import com.nornera.android.core.permissions.PermissionState;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.WorkerThread;
import com.nornera.android.location.scheduling.LocationScheduler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Schedules localization requests at most once per 60-minute interval. The work runs on its own
 * worker thread, and any uncaught errors there are logged.
 */
public class LocationRequestManager implements LocationUpdater, Thread.UncaughtExceptionHandler
{
    private static final String TAG = LogTags.buildTagForClass(LocationRequestManager.class);
    private static final long LOCALIZATION_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);

    private WorkerThread receiverThread;
    private ErrorReportSink logger;
    private PermissionRequester permissionHelper;

    public LocationRequestManager(Context context, ErrorReportSink logger, PermissionRequester permissionHelper)
    {
        AppContext.init(context);
        this.logger = logger;
        this.permissionHelper = permissionHelper;
        this.receiverThread = new WorkerThread("NorneRa Receiver", this);
        this.receiverThread.start();
    }

    @Override
    public void start()
    {
        startLocationReceiver();
        refreshLocalization();
    }

    @Override
    public void refreshLocalization()
    {
        receiverThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The timestamp is elapsedRealtime, which restarts at boot. A value saved before a
                // reboot can exceed the current time, so whether it counts as passed depends on
                // TimeUtils.
                boolean canLocalize = TimeUtils.isIntervalElapsed(getLastLocalizationTimestamp(AppContext.get()), SystemClock
                        .elapsedRealtime(), LOCALIZATION_INTERVAL_MS);
                if (canLocalize)
                {
                    long currentTime = SystemClock.elapsedRealtime();
                    // Saved before the request is made, so a failed request still blocks retries
                    // until the interval passes.
                    saveLocalizationTimestamp(AppContext.get(), currentTime);
                    LocationScheduler.requestLocalization(AppContext.get());
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        logger.notifyError(TAG, e, LocationModules.LOCATION_MODULE);
    }

    private PreferenceStore getReceiverPreferences(Context context)
    {
        // The preference store name is built from two literals. Changing it loses saved
        // timestamps.
        return PreferencesManager.getInstance(context).getStore("com.nornera.android.location.receiver" +
                ".LocationBroadcastReceiver");
    }

    @Override
    public void startLocationReceiver()
    {
        LocationScheduler.start(AppContext.get(), SdkStorageHolder.getStorage(AppContext.get()));
    }

    @Override
    public void requestLocationPermission(Activity activity, boolean forceRequest)
    {
        String[] permissionGroups = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        permissionHelper.requestPermissions(activity, permissionGroups, forceRequest, new PermissionCallback()
        {
            @Override
            public void onPermissionRequestCompleted(HashMap<String, PermissionState> permissionInfoList)
            {
                PermissionState permissionInfo = permissionInfoList.get(Manifest.permission.ACCESS_FINE_LOCATION);
                // Localizes only when the fine location result is present, resolved and granted.
                // A denied or pending result does nothing.
                if ((permissionInfo != null) && permissionInfo.isResolved() && permissionInfo.isGranted())
                {
                    LocationScheduler.requestLocalization(AppContext.get());
                }
            }
        });

    }

    public long getLastLocalizationTimestamp(Context context)
    {
        // Defaults to 0 when nothing has been saved yet, so the first call can localize.
        return getReceiverPreferences(context).getLong("localization_timestamp", 0);
    }

    private void saveLocalizationTimestamp(Context context, long time)
    {
        PreferenceStore receiverPreferences = getReceiverPreferences(context);
        receiverPreferences.putLong("localization_timestamp", time);
        receiverPreferences.commit();
    }

}

package com.nornera.android.core.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.DebugConfig;
import com.nornera.android.core.data.PreferencesManager;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.Threads;
import com.nornera.android.core.util.ValidationUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Specific implementation of the {@link PermissionRequester} responsible for managing Permission
 * requests from the SDK modules.
 */
public class PermissionsManager implements PermissionRequester {

    private final String TAG = LogTags.buildTagForClass(PermissionsManager.class);

    /**
     * True while the head of the queue is being processed. New requests only wait then, and
     * completeRequest clears the flag and moves on.
     */
    private boolean requesting;

    private ErrorReportSink errorReporter;

    /**
     * FIFO queue. The head is the request in progress, and it is removed only by completeRequest.
     */
    private ArrayDeque<PendingRequest> pendingRequests;

    private FragmentFactory permissionInfo;

    /**
     * Constructs a new {@link PermissionsManager} instance.
     */
    public PermissionsManager(ErrorReportSink errorReporter, FragmentFactory fragmentInfo) {
        this.errorReporter = errorReporter;
        this.permissionInfo = fragmentInfo;
        pendingRequests = new ArrayDeque<>();
        requesting = false;
    }

    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Removes the finished head, delivers its results on the main thread, then starts the next
     * queued request. The flag is cleared first so the next request can begin.
     */
    private void completeRequest() {
        final PendingRequest request = pendingRequests.poll();
        if (request != null) {
            Threads.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (request.callback != null) {
                        request.callback.onPermissionRequestCompleted(request.results);
                    }
                }
            });
        }
        requesting = false;
        processQueue();
    }

    @Override
    public void requestPermissions(final Context context, final String[] permissions, final boolean askAllowed, final PermissionCallback callback) {
        // Enqueuing runs on the worker thread. A request arriving while another is in flight waits
        // until completeRequest.
        Threads.scheduleWithDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    AppContext.init(context);
                    PendingRequest request = new PendingRequest(permissions, callback, askAllowed);
                    pendingRequests.add(request);
                    if (!requesting) {
                        processQueue();
                    }
                } catch (Throwable t) {
                    errorReporter.notifyError(TAG, t, DebugConfig.Modules.PERMISSIONS);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Peeks rather than polls, so the head stays queued while the system dialog is open and
     * onPermissionsResult can read it back. Every permission is pre-filled in results with
     * rationale false.
     */
    private void processQueue() {

        if (pendingRequests.isEmpty()) {
            return;
        }

        {
            // When the environment or module is invalid, the head completes at once with empty
            // results.
            if (ValidationUtils.isEnvironmentValid() && DebugConfig.Modules.PERMISSIONS.isValid()) {

                PendingRequest pending = pendingRequests.peek();
                requesting = true;
                ArrayList<String> asking = new ArrayList<>(pending.permissions.length);

                Context context = AppContext.get();

                for (String permission : pending.permissions) {

                    int value = getPermissionStatus(context, permission);

                    if (isPermissionGranted(context, permission)) {
                        // Preferences are written only when the stored status changes.
                        if (value != PermissionStatus.GRANTED.getValue()) {
                            savePermissionStatus(context, permission, PermissionStatus.GRANTED);
                        }
                        PermissionState state = new PermissionState(true, false);
                        pending.results.put(permission, state);
                    } else {
                        // Below API 23 nothing is asked, and the permission is reported as not
                        // granted.
                        if (isMarshmallow()) {
                            // A permission stored as DENIED_FOREVER, or any permission when
                            // askAllowed is false, is reported as denied without showing a dialog.
                            if (value != PermissionStatus.DENIED_FOREVER.getValue() && pending.askAllowed) {
                                asking.add(permission);
                            }
                        }
                        PermissionState state = new PermissionState(false, false);
                        pending.results.put(permission, state);
                    }
                }
                // With nothing to ask, the request completes immediately with the pre-filled
                // results.
                if (asking.isEmpty()) {
                    completeRequest();
                } else {
                    startPermissionActivity(context, asking.toArray(new String[asking.size()]));
                }

            } else {
                completeRequest();
            }
        }
    }

    /**
     * Permissions never stored default to NOT_ASKED (-2).
     */
    private static int getPermissionStatus(Context context, String key) {
        PreferencesManager.PreferenceStore preferences = getPreferences(context);
        return preferences.getInt(key, PermissionStatus.NOT_ASKED.getValue());
    }

    private void startPermissionActivity(Context context, String[] permissions) {
        try {
            PermissionsFragment.IntentBuilder builder = new PermissionsFragment.IntentBuilder();
            builder.setPermissions(permissions);
            builder.setFragment(permissionInfo);
            Intent intent = builder.build(context);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "Could not create Intent from PermissionsFragment.IntentBuilder", e);
            errorReporter.notifyError(TAG, e, DebugConfig.Modules.PERMISSIONS);
            completeRequest();
        }
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] rationale) {
        try {
            // Results apply to the head request. completeRequest still runs when the queue is
            // empty.
            PendingRequest request = pendingRequests.peek();
            Context context = AppContext.get();
            if (request != null) {

                for (int i = 0; i < permissions.length; i++) {

                    // Only permissions collected by processQueue reach the fragment, so each one
                    // already has an entry in results.
                    boolean existing_rationale = request.results.get(permissions[i]).getRationale();

                    if (granted[i]) {
                        savePermissionStatus(context, permissions[i], PermissionStatus.GRANTED);
                        PermissionState state = new PermissionState(true, !existing_rationale);
                        request.results.put(permissions[i], state);
                    } else {
                        // A denial without rationale is stored as DENIED_FOREVER, which makes
                        // processQueue stop asking for that permission.
                        if (rationale[i]) {
                            savePermissionStatus(context, permissions[i], PermissionStatus.DENIED);
                            PermissionState state = new PermissionState(false, rationale[i]);
                            request.results.put(permissions[i], state);
                        } else {
                            savePermissionStatus(context, permissions[i], PermissionStatus.DENIED_FOREVER);
                            PermissionState state = new PermissionState(false, existing_rationale);
                            request.results.put(permissions[i], state);
                        }
                    }
                }
            }
            completeRequest();
        } catch (Throwable t) {
            errorReporter.notifyError(TAG, t, DebugConfig.Modules.PERMISSIONS);
        }
    }

    /**
     * An individual Permission request waiting in the queue of the {@link PermissionRequester}
     * until its results are received.
     */
    private class PendingRequest {

        private String[] permissions;

        private PermissionCallback callback;

        private HashMap<String, PermissionState> results;

        private boolean askAllowed;

        PendingRequest(String[] permissions, PermissionCallback callback, boolean askAllowed) {
            this.permissions = permissions;
            this.callback = callback;
            this.results = new HashMap<>();
            this.askAllowed = askAllowed;
        }

    }

    /**
     * Values are persisted as ints in preferences, so renumbering them changes the meaning of
     * statuses already saved.
     */
    private enum PermissionStatus {

        NOT_ASKED(-2),

        DENIED_FOREVER(-1),

        DENIED(0),

        GRANTED(1);

        private final Integer value;

        PermissionStatus(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }

        @Override
        public String toString() {
            return value.toString();
        }

    }

    private static PreferencesManager.PreferenceStore getPreferences(Context context) {
        // The store name is fixed, so changing it loses every saved status.
        return PreferencesManager.getInstance(context).getStore("com.nornera.android.core.permissions.PermissionsManager");
    }

    private static void savePermissionStatus(Context context, String permission, PermissionStatus status) {
        PreferencesManager.PreferenceStore preferences = getPreferences(context);
        preferences.putInt(permission, status.getValue());
        // Each status is committed as soon as it is written, one permission at a time.
        preferences.commit();
    }
}

package com.nornera.android.core.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;
import com.nornera.android.core.util.ValidationUtils;

import java.io.Serializable;

/**
 * Fragment that requests the given permissions and reports their results.
 */
public abstract class PermissionsFragment extends BaseFragment implements Thread.UncaughtExceptionHandler {

    /**
     * Bundle key for the permission array. IntentBuilder writes it and onCreate reads it back, so
     * both sides must use this constant.
     */
    public static final String argumentsKey = "DSAHJKFGSLIKJFGKUJ";

    /**
     * The only request code this fragment handles. Results for other codes go to the superclass.
     */
    public static final int requestCode = 1;

    private static final String TAG = LogTags.buildTagForClass(PermissionsFragment.class);

    private String[] permissions;

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // permissions is null when onCreate found no arguments and closed, and then no request is
        // made.
        if (permissions != null) {
            try {
                requestPermissions(permissions, requestCode);
            } catch (Throwable e) {
                uncaughtException(Thread.currentThread(), e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.permissions = arguments.getStringArray(argumentsKey);
        } else {
            close();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (requestCode == PermissionsFragment.requestCode) {
                // Result codes other than granted or denied leave both flags false.
                final boolean[] granted = new boolean[permissions.length];
                final boolean[] rationale = new boolean[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted[i] = true;
                        rationale[i] = true;
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        granted[i] = false;
                        // For a denial, a false rationale is what PermissionsManager records as
                        // denied forever.
                        rationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]);
                    }
                }
                this.onPermissionsResult(permissions, granted, rationale);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // The fragment closes after any result, including one with an unrelated request code.
            close();
        } catch (Throwable e) {
            uncaughtException(Thread.currentThread(), e);
        }
    }

    /**
     * This is where the actual permission result is returned after the permissions request is completed
     * successfully or unsuccessfully.
     */
    public abstract void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] rationale);

    /**
     * A simple class that allows the build of an {@link Intent} correctly in order to open the
     * {@link NorneRaActivity} with the correct {@link PermissionsFragment} to perform a
     * Permission Request.
     */
    public static class IntentBuilder implements Serializable {

        private String[] permissions;

        private FragmentFactory fragment;

        public IntentBuilder setPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public IntentBuilder setFragment(FragmentFactory fragment) {
            this.fragment = fragment;
            return this;
        }

        public Intent build(Context context) {

            // All three values are required and are checked before any intent is built.
            ValidationUtils.checkNotNull(permissions, "Permissions");
            ValidationUtils.checkNotNull(fragment, "Fragment Builder");
            ValidationUtils.checkNotNull((Object) context, "Context");

            Intent intent = new Intent(context, NorneRaActivity.class);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();

            extras.putStringArray(argumentsKey, permissions);

            intent.putExtras(extras);
            // The factory travels as a separate extra under its own key, outside the permissions
            // bundle.
            intent.putExtra("Y2Y500DEYHIFAYWWFDWC", fragment);

            return intent;
        }
    }
}

package com.nornera.android.core.permissions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.nornera.android.core.NorneRaActivity;
import com.nornera.android.core.log.ErrorReportSink;
import com.nornera.android.core.util.FragmentFactory;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A permission request ends in the callback with each permission granted or denied; a denied one is asked in NorneRaActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {

    static PermissionsManager manager;

    /** The SDK's permission fragment, handing the user's answer back to the manager. */
    public static class AskingFragment extends PermissionsFragment {
        @Override public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] rationale) {
            manager.onPermissionsResult(permissions, granted, rationale);
        }
        @Override public void uncaughtException(Thread thread, Throwable error) {
            throw new AssertionError(error);
        }
    }

    static class Factory implements FragmentFactory<AskingFragment> {
        @Override public AskingFragment create(Activity activity, Bundle parameters) {
            return new AskingFragment();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private HashMap<String, PermissionState> results;

    private void request(String permission) {
        results = null;
        manager.requestPermissions(app, new String[] {permission}, true, states -> results = states);
    }

    /** Runs the main looper until the callback came, or the manager started its activity. */
    private Intent awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 200 && results == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(NorneRaActivity.class.getName())) return started;
            Thread.sleep(20);
        }
        return null;
    }

    private static ErrorReportSink failOnError() {
        return (ErrorReportSink) java.lang.reflect.Proxy.newProxyInstance(ErrorReportSink.class.getClassLoader(),
                new Class<?>[] {ErrorReportSink.class}, (proxy, method, args) -> {
                    if (args != null && args.length > 1 && args[1] instanceof Throwable) throw new AssertionError((Throwable) args[1]);
                    return null;
                });
    }

    @Test
    public void grantedPermissionIsReportedWithoutAsking() throws Exception {
        manager = new PermissionsManager(failOnError(), new Factory());
        shadowOf(app).grantPermissions("android.permission.CAMERA");

        request("android.permission.CAMERA");

        assertNull(awaitAnswer());
        assertTrue(results.get("android.permission.CAMERA").getGranted());
    }

    @Test
    public void deniedPermissionIsAskedOnceThenReportedDenied() throws Exception {
        manager = new PermissionsManager(failOnError(), new Factory());
        String permission = "android.permission.READ_CONTACTS";

        Activity activity = askAndDeny(permission);
        assertFalse(results.get(permission).getGranted());
        assertFalse(results.get(permission).getRationale());
        assertTrue(activity.isFinishing());

        request(permission);
        assertNull(awaitAnswer());
        assertFalse(results.get(permission).getGranted());
    }

    @Test
    public void aDenialWhoseRationaleShowsIsReportedSoAndAskedAgain() throws Exception {
        manager = new PermissionsManager(failOnError(), new Factory());
        String permission = "android.permission.READ_CALENDAR";
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);

        askAndDeny(permission);
        assertTrue(results.get(permission).getRationale());

        request(permission);
        assertNotNull(awaitAnswer());
    }

    /** Requests the permission, and the user denies it in the activity that asks. */
    private Activity askAndDeny(String permission) throws Exception {
        request(permission);
        Intent asking = awaitAnswer();
        assertNotNull(asking);
        Activity activity = Robolectric.buildActivity(NorneRaActivity.class, asking).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AskingFragment fragment = (AskingFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.onRequestPermissionsResult(PermissionsFragment.requestCode, new String[] {permission},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(awaitAnswer());
        return activity;
    }
}

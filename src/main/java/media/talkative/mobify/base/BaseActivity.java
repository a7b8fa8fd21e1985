/*
 * Base activity that owns one non-cancelable spinner dialog, a list of shown alert dialogs and top
 * snackbars. It listens for authentication failures only while resumed and signed in. Location and
 * contacts permission requests park the pending listener or task in fields.
 * onRequestPermissionsResult then picks them up by request code and either resumes the action or
 * shows an error.
 */
package media.talkative.mobify.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.auth.events.AuthenticationListener;
import app.events.EventDispatcher;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import media.talkative.mobify.R;
import media.talkative.mobify.components.AccentProgressDialog;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.utilities.ThemeDrawables;
import media.talkative.mobify.utilities.TaskActionHelper;

/**
 * Base for the app's activities, the twin of BaseFragment: the shared loading spinner, the
 * dialogs it shows (dismissed on destroy), top snackbars for errors and successes, and the
 * location and contacts permission requests that task actions need.
 */
public class BaseActivity extends AppCompatActivity implements AuthenticationListener {

    /**
     * Request codes that onRequestPermissionsResult uses to tell the location flow from the
     * contacts flow; any other code goes to super.
     */
    public static final int GPS_PERMISSIONS_REQUEST_LOCATION = 2294;
    public static final int CONTACTS_PERMISSIONS_REQUEST = 2295;

    /**
     * Created in onCreate; the null checks in the spinner methods cover calls made before that.
     */
    private AccentProgressDialog mProgressDialog;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Filled only through showDialog, which drops dialogs that are no longer showing; onDestroy
     * dismisses the rest.
     */
    private final List<AlertDialog> currentDialogs = new ArrayList<>();

    /** Kept while a permission request is pending, so the action resumes once it is granted. */
    private TaskActionHelper.CoordinatesListener pendingLocationListener;
    /**
     * Set together with pendingContactsForm before the contacts request and read back when its
     * result arrives.
     */
    private Task pendingContactsTask;
    private Map<String, String> pendingContactsForm;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the default font that MobifyApplication sets up through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mProgressDialog = new AccentProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The user cannot dismiss the spinner with back while a request is running; only
        // hideLoadingSpinner closes it.
        mProgressDialog.setCancelable(false);
    }

    /** While a signed-in screen is shown, a token the server refuses ends the session. */
    @Override
    protected void onResume() {
        super.onResume();
        // Registered only when signed in, while onPause removes the listener unconditionally, so
        // only the resumed activity reacts to a refused token.
        if (MobifyApplication.getInstance().getLogin(false) != null) {
            EventDispatcher.getInstance().addAuthenticationListener(this);
        }
    }

    @Override
    protected void onPause() {
        EventDispatcher.getInstance().removeAuthenticationListener(this);
        super.onPause();
    }

    @Override
    public void onAuthenticationFailed() {
        // Each refused answer of a batch calls this; the session ends once.
        if (MobifyApplication.getInstance().getLogin(false) != null) MobifyApplication.getInstance().logout();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed so they don't outlive their activity's window, which would
        // make Android report a leaked window.
        for (AlertDialog dialog : currentDialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        currentDialogs.clear();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Show and hide aren't counted: if two loads start and one finishes, the first hide closes the
     * spinner while the other is still running. Repeated shows are no-ops because of the isShowing
     * check.
     */
    public synchronized void showLoadingSpinner() {
        if (!isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public synchronized void hideLoadingSpinner() {
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /** With onUiThread true the spinner is shown from the UI thread, for callbacks of other threads. */
    public void showLoadingSpinner(boolean onUiThread) {
        // runOnUiThread runs the call at once when already on the UI thread and posts it
        // otherwise.
        if (onUiThread) runOnUiThread(this::showLoadingSpinner);
        else showLoadingSpinner();
    }

    public void hideLoadingSpinner(boolean onUiThread) {
        if (onUiThread) runOnUiThread(this::hideLoadingSpinner);
        else hideLoadingSpinner();
    }

    /** Shows the dialog, keeping it to dismiss on destroy; nothing is shown once finishing. */
    public void showDialog(AlertDialog dialog) {
        // Iterates over a copy because removing from the list being iterated would throw
        // ConcurrentModificationException.
        for (AlertDialog d : new ArrayList<>(currentDialogs)) {
            if (!d.isShowing()) {
                currentDialogs.remove(d);
            }
        }
        if (dialog != null && !isFinishing()) {
            currentDialogs.add(dialog);
            dialog.show();
            // Called after show, when the dialog's buttons have been created.
            ThemeDrawables.Companion.tintDialogButtons(dialog);
        }
    }

    public void showAlert(String title, String description) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(description);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        showDialog(builder.create());
    }

    public void showError(String message) {
        showSnackbar(message, R.color.redError);
    }

    public void showSuccess(String message) {
        showSnackbar(message, R.color.greenSuccess);
    }

    private void showSnackbar(String message, int color) {
        // A finishing activity shows no snackbar.
        if (isFinishing()) return;
        // Anchored to android.R.id.content, the activity's content root, so the snackbar shows at
        // the top of any layout.
        TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, color));
        // White, centered text over the red or green background chosen by showError or
        // showSuccess.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }

    /**
     * Asks for the contacts permissions that a profile task needs to store the organization's
     * number; once both are granted, the form is submitted again.
     */
    public void requestContactsPermissionsForTask(Task task, Map<String, String> formData) {
        // Stored before the request because the grant arrives later in onRequestPermissionsResult,
        // which resubmits this form.
        pendingContactsTask = task;
        pendingContactsForm = formData;
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, CONTACTS_PERMISSIONS_REQUEST);
    }

    /**
     * Hands the last known location to the listener. Without the location permissions, they are
     * asked for when requestPermission is true, and the check-in goes on once they are granted.
     */
    public void requestLocationForCheckin(boolean requestPermission, TaskActionHelper.CoordinatesListener listener) {
        boolean fine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Both permissions must be granted; coarse alone leads to the request path below.
        if (fine && coarse) {
            // The last known location can be null when the device has no recent fix, which shows
            // the generic error instead of calling the listener.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, location -> {
                if (location != null) {
                    listener.onLocation(location.getLatitude(), location.getLongitude());
                } else {
                    showError(getString(R.string.generic_error));
                }
            });
        } else if (requestPermission) {
            // With requestPermission false and a permission missing, nothing happens and the
            // listener is never called.
            pendingLocationListener = listener;
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, GPS_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Requires the first two results to be granted, in the order requested: coarse then fine,
        // or read then write. An empty array from a cancelled request counts as denied.
        boolean granted = grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == GPS_PERMISSIONS_REQUEST_LOCATION && pendingLocationListener != null) {
            TaskActionHelper.CoordinatesListener listener = pendingLocationListener;
            // Cleared before acting, so a later result can't resume the same check-in twice.
            pendingLocationListener = null;
            // Retried with requestPermission false, so a denial can't loop into a new request.
            if (granted) requestLocationForCheckin(false, listener);
            else showError(getString(R.string.gps_permissions_denied_message));
        } else if (requestCode == CONTACTS_PERMISSIONS_REQUEST && pendingContactsTask != null) {
            Task task = pendingContactsTask;
            pendingContactsTask = null;
            // Resubmits the stored form with the task taken from the pending field.
            if (granted) TaskActionHelper.getInstance().submitFormData(this, task, pendingContactsForm);
            else showError(getString(R.string.permissions_denied_title));
        } else {
            // Codes with no pending action, or from other components, go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Base fragment with shared UI helpers: a red top snackbar for errors, a non-cancelable loading
 * spinner, tracked dialogs and a one-at-a-time dialog queue. It also runs a location-permission
 * flow and caches the last known latitude and longitude. onActivityCreated builds the location
 * client and the spinner; until then the spinner and location helpers skip their work. Every
 * dialog shown through showDialog is kept in currentDialogs so onDestroy can dismiss those still
 * open. Location flows from requestLocation to requestGPSPermission, sometimes through a rationale
 * dialog, then to onRequestPermissionsResult, which calls requestLocation(false) on success or
 * shows a denial dialog.
 */
package media.talkative.mobify.base;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.components.AccentProgressDialog;
import media.talkative.mobify.utilities.ThemeDrawables;

public class BaseFragment extends Fragment {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code is handed to the superclass.
     */
    public static final int GPS_PERMISSIONS_REQUEST_LOCATION = 2294;

    private AccentProgressDialog mProgressDialog;
    /**
     * Both coordinates stay 0 until a last known location arrives, and they are written later by
     * the success listener in requestLocation, so they are not yet updated when requestLocation
     * returns.
     */
    protected double lat = 0;
    protected double lng = 0;
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * The queued dialog now on screen, or the last one shown if the queue ran empty; null before
     * the first queued dialog.
     */
    private AlertDialog currentDialogQueue;

    /**
     * Dialogs waiting in first-in, first-out order behind currentDialogQueue; the head is taken
     * when the current one is dismissed.
     */
    private List<AlertDialog> dialogsQueue = new ArrayList<>();
    /**
     * Dialogs handed to showDialog that may still be open; closed ones are pruned on each
     * showDialog call and open ones are dismissed in onDestroy.
     */
    private List<AlertDialog> currentDialogs = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in a field initializer because getContext needs the fragment to
        // be attached, which it is not at construction.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
        mProgressDialog = new AccentProgressDialog(getContext());
        mProgressDialog.setMessage(getResources().getString(R.string.loading_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the back button cannot close the spinner; only hideLoadingSpinner or
        // onDestroy dismiss it.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        // Iterates a copy because showing dialogs are removed from currentDialogs inside the loop.
        for (AlertDialog diag: new ArrayList<>(currentDialogs)) {
            if (diag.isShowing()) {
                diag.dismiss();
                currentDialogs.remove(diag);
            }
        }

        // mProgressDialog is still null if the fragment is destroyed before onActivityCreated ran.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    public void showError(String string) {
        // Without an activity there is no content view to anchor to, so the message is dropped.
        if (getActivity() != null) {
            TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), string, TSnackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.redError));
            // snackbar_text is the message view inside the snackbar layout; it gets white,
            // centered text on the red error background.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            snackbar.show();
        }
    }

    /**
     * A new dialog waits if the current queued one is still showing; otherwise it becomes current
     * and goes through showDialog. Its dismiss listener replaces any the caller set, and on
     * dismiss runs the head of dialogsQueue back through this method. Example: A is shown while B
     * and C are queued; dismissing A shows B, and dismissing B shows C. If the queue is empty on
     * dismiss, currentDialogQueue keeps the closed dialog, whose isShowing is false, so the next
     * call shows at once.
     */
    public void showDialogOnQueue(AlertDialog dialog) {
        if (dialog != null) {
            if (currentDialogQueue != null && currentDialogQueue.isShowing()) {
                dialogsQueue.add(dialog);
            } else {
                currentDialogQueue = dialog;
                currentDialogQueue.setOnDismissListener(dialogInterface -> {
                    if (!dialogsQueue.isEmpty()) {
                        currentDialogQueue = null;
                        showDialogOnQueue(dialogsQueue.remove(0));
                    }
                });
                showDialog(dialog);
            }
        }
    }

    public void showDialog(AlertDialog dialog) {
        // The copy lets closed dialogs be removed from currentDialogs without changing the list
        // being iterated.
        List<AlertDialog> list = new ArrayList<>(currentDialogs);
        for(AlertDialog d: list){
            if (!d.isShowing()){
                currentDialogs.remove(d);
            }
        }

        // With no activity, or one that is finishing, the dialog is neither shown nor tracked.
        if (dialog != null && getActivity() != null && !getActivity().isFinishing()) {
            currentDialogs.add(dialog);
            dialog.show();
            // Tinting runs after show() because AlertDialog creates its buttons only once it is
            // shown.
            ThemeDrawables.Companion.tintDialogButtons(dialog);
        }
    }

    /**
     * Both spinner methods lock on the fragment and check isShowing, so repeated calls neither
     * show twice nor dismiss a spinner that is already closed.
     */
    public synchronized void showLoadingSpinner() {
        if (getActivity() != null && !getActivity().isFinishing() && mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public synchronized void hideLoadingSpinner() {
        if (getActivity() != null && !getActivity().isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks for coarse and fine location together, and the answer arrives in
     * onRequestPermissionsResult. The rationale dialog comes first when the platform reports that
     * either permission was denied before.
     */
    private void requestGPSPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};

        // Should we show an explanation?
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Show an expanation to the user *asynchronously* -- don't block
            // this thread waiting for the user's response! After the user
            // sees the explanation, try again to request the permission.
            showDialogGpsPermissionsConfirm(permissions);
        } else {
            // No explanation needed, we can request the permission.
            requestPermissions(permissions, GPS_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * OK repeats the permission request; the dialog cannot be cancelled, so OK is the only way
     * out.
     */
    protected void showDialogGpsPermissionsConfirm(String[] permissions) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.required_permissions_title));
        builder.setMessage(getString(R.string.required_gps_permissions_message));
        builder.setPositiveButton(R.string.ok, (dialog, which) -> requestPermissions(permissions, GPS_PERMISSIONS_REQUEST_LOCATION));
        builder.setCancelable(false);
        showDialog(builder.create());
    }

    /**
     * Shown after a denial: Yes only closes the dialog, while No restarts the flow through
     * requestGPSPermission.
     */
    protected void showDialogGpsPermissionsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.permissions_denied_title));
        builder.setMessage(getString(R.string.gps_permissions_denied_message));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> dialog.cancel());
        builder.setNegativeButton(R.string.no, (dialog, which) -> requestGPSPermission());
        builder.setCancelable(false);
        showDialog(builder.create());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        switch (requestCode) {
            case GPS_PERMISSIONS_REQUEST_LOCATION:
                // An empty array means the request was cancelled. Both results, coarse and fine
                // location, are checked here, because requestLocation needs both to be granted.
                if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // false means a location request made from the result handler never prompts
                    // for permission again.
                    requestLocation(false);
                } else {
                    showDialogGpsPermissionsAlert();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Needs both fine and coarse location granted. With both, it asks the fused client for the
     * last known location, with the listener bound to the activity. A null location, which the
     * client returns when none is cached, leaves lat and lng unchanged. Without both permissions
     * it prompts only when requestPermission is true and otherwise does nothing.
     */
    protected void requestLocation(boolean requestPermission) {
        int fineLocationGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationGranted = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineLocationGranted == PackageManager.PERMISSION_GRANTED && coarseLocationGranted == PackageManager.PERMISSION_GRANTED) {
            if (mFusedLocationClient != null) {
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    lat = location.getLatitude();
                                    lng = location.getLongitude();
                                }
                            }
                        });
            }
        } else if (requestPermission) {
            requestGPSPermission();
        }
    }
}

package media.talkative.mobify.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.androidadvance.topsnackbar.TSnackbar;

import java.util.ArrayList;
import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import media.talkative.mobify.R;
import media.talkative.mobify.components.AccentProgressDialog;
import media.talkative.mobify.utilities.ThemeDrawables;

/**
 * Base for the app's activities, the twin of BaseFragment: the shared loading spinner, the
 * dialogs it shows (dismissed on destroy) and top snackbars for errors and successes.
 */
public class BaseActivity extends AppCompatActivity {

    private AccentProgressDialog mProgressDialog;
    private final List<AlertDialog> currentDialogs = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the default font that MobifyApplication sets up through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new AccentProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.loading_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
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
        if (onUiThread) runOnUiThread(this::showLoadingSpinner);
        else showLoadingSpinner();
    }

    public void hideLoadingSpinner(boolean onUiThread) {
        if (onUiThread) runOnUiThread(this::hideLoadingSpinner);
        else hideLoadingSpinner();
    }

    /** Shows the dialog, keeping it to dismiss on destroy; nothing is shown once finishing. */
    public void showDialog(AlertDialog dialog) {
        for (AlertDialog d : new ArrayList<>(currentDialogs)) {
            if (!d.isShowing()) {
                currentDialogs.remove(d);
            }
        }
        if (dialog != null && !isFinishing()) {
            currentDialogs.add(dialog);
            dialog.show();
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
        if (isFinishing()) return;
        TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), message, TSnackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, color));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        snackbar.show();
    }
}

/*
 * Shows four push-notification switches for the current account and saves them through
 * SettingsUpdater. The switches start from the account's Settings, and any toggle sets hasChanges.
 * Pressing back with unsaved changes opens a dialog that offers save, exit or close. Saving calls
 * updatePushSettings and records whether to leave afterwards. The activity stays registered with
 * EventDispatcher as a SettingsListener for its lifetime, and onSettingsSaved clears hasChanges
 * and finishes the screen when that was requested.
 */
package media.talkative.mobify.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.api.sync.SettingsUpdater;
import app.events.EventDispatcher;
import app.settings.events.SettingsListener;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.models.Settings;

public class ProfileNotificationsActivity extends BaseAccountCollapsingActivity implements SettingsListener {

    private Button updateButton;

    private SwitchCompat newTasksSwitch;
    private SwitchCompat warningsSwitch;
    private SwitchCompat postsSwitch;
    private SwitchCompat rumorsSwitch;

    /**
     * hasChanges is set by any switch toggle and cleared only in onSettingsSaved; exitAfterSave
     * holds the choice passed to the latest saveSettings call.
     */
    private boolean hasChanges;
    private boolean exitAfterSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_notifications);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getLogin() != null && getAccount() != null) {
            bindViews();
        }

        // Registered even when no views were bound; onDestroy removes this same instance so the
        // dispatcher stops calling it.
        EventDispatcher.getInstance().addSettingsListener(this);
    }

    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().removeSettingsListener(this);
        super.onDestroy();
    }

    private void bindViews() {

        Settings settings = getLogin().getAccount().getSettings();

        newTasksSwitch = (SwitchCompat) findViewById(R.id.switch_notifications_new_tasks);
        // A null Settings leaves every switch off.
        newTasksSwitch.setChecked(settings != null && settings.isPushNewTask());
        // The listener is attached after setChecked, so loading saved values does not count as an
        // unsaved change.
        newTasksSwitch.setOnCheckedChangeListener(createCheckedListener());

        warningsSwitch = (SwitchCompat) findViewById(R.id.switch_notifications_warnings);
        warningsSwitch.setChecked(settings != null && settings.isPushWololo());
        warningsSwitch.setOnCheckedChangeListener(createCheckedListener());

        postsSwitch = (SwitchCompat) findViewById(R.id.switch_notifications_posts);
        postsSwitch.setChecked(settings != null && settings.isPushNewPost());
        postsSwitch.setOnCheckedChangeListener(createCheckedListener());

        rumorsSwitch = (SwitchCompat) findViewById(R.id.switch_notifications_rumors);
        rumorsSwitch.setChecked(settings != null && settings.isPushNewRumor());
        rumorsSwitch.setOnCheckedChangeListener(createCheckedListener());

        updateButton = (Button) findViewById(R.id.button_update_profile);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The update button saves without leaving the screen.
                saveSettings(false);
            }
        });
    }

    // Marks the screen as having unsaved changes
    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hasChanges = true;
            }
        };
    }

    /**
     * The three dialog controls come from a custom layout: close only dismisses, exit dismisses
     * and finishes without saving, and save dismisses and saves with exitAfterSave set.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.profile_dialog_save, null);

        View closeView = view.findViewById(R.id.button_close_top);

        Button saveButton = (Button) view.findViewById(R.id.button_save);
        Button exitButton = (Button) view.findViewById(R.id.button_exit);

        builder.setCancelable(true);
        builder.setView(view);

        // The dialog is created before the listeners because each listener captures it so it can
        // dismiss it.
        final AlertDialog alertDialog = builder.create();

        closeView.setOnClickListener(createCloseClickListener(alertDialog));
        exitButton.setOnClickListener(createExitClickListener(alertDialog));
        saveButton.setOnClickListener(createSaveClickListener(alertDialog));
        showDialog(alertDialog);
    }

    public View.OnClickListener createSaveClickListener(final AlertDialog alertDialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                saveSettings(true);
            }
        };
    }

    public View.OnClickListener createCloseClickListener(final AlertDialog alertDialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        };
    }

    public View.OnClickListener createExitClickListener(final AlertDialog alertDialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                finish();
            }
        };
    }

    /**
     * Sends the four switch states in the order new tasks, warnings, posts, rumors, with null as
     * the last argument.
     */
    private void saveSettings(boolean exitAfterSave) {
        SettingsUpdater.getInstance().updatePushSettings(
                newTasksSwitch.isChecked(),
                warningsSwitch.isChecked(),
                postsSwitch.isChecked(),
                rumorsSwitch.isChecked(),
                null);
        this.exitAfterSave = exitAfterSave;
    }

    @Override
    public void onBackPressed() {
        // Only unsaved toggles bring up the prompt; once onSettingsSaved clears hasChanges, back
        // leaves normally.
        if (hasChanges) {
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onHomeClicked() {
        showError(getString(R.string.generic_error));
    }

    @Override
    public void onSkip() {
        hideLoadingSpinner();
    }

    @Override
    public void onSettingsSaved() {
        // Finishes only for a save started from the dialog; a save from the update button keeps
        // the screen open.
        if (exitAfterSave) finish();

        showSuccess(getString(R.string.generic_success));
        hasChanges = false;
    }

    @Override
    public void onTutorialDone() {
        showLoadingSpinner();
    }
}

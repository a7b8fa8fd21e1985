/*
 * Lets a logged-in user change their password: three inputs are checked locally, then sent with
 * the login token through the API, and the outcome is shown as a success or error message. Typing
 * in any field hides that field's error once it is non-empty and marks the form as changed. While
 * the form is marked as changed, back navigation opens a save-or-exit dialog instead of leaving.
 * The update button and the dialog's save button share one submit listener, which always validates
 * first, so submitPasswordUpdate is never reached with an empty or mismatched field.
 */
package media.talkative.mobify.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.Login;

import retrofit2.Call;

public class ProfileUpdatePasswordActivity extends BaseAccountCollapsingActivity {

	private EditText currentPasswordInput;
	private EditText newPasswordInput;
	private EditText repeatPasswordInput;

	private TextView currentPasswordError;
	private TextView newPasswordError;
	private TextView repeatPasswordError;

	/**
	 * Set to true by every text change in any input and reset only after a successful update;
	 * onBackPressed reads it to choose between the save dialog and normal back navigation.
	 */
	private boolean hasChanges;

	/**
	 * Must run after setContentView so the lookups find the layout's views. Each input gets its
	 * own watcher instance, but all watchers run the same logic. The update button's listener gets
	 * null because there is no dialog to dismiss.
	 */
	private void bindViews() {
		currentPasswordInput = (EditText) findViewById(R.id.edit_text_current_password);
		newPasswordInput = (EditText) findViewById(R.id.edit_text_new_password);
		repeatPasswordInput = (EditText) findViewById(R.id.edit_text_repeat_new_password);

		currentPasswordError = (TextView) findViewById(R.id.text_view_error_current_password);
		newPasswordError = (TextView) findViewById(R.id.text_view_error_new_password);
		repeatPasswordError = (TextView) findViewById(R.id.text_view_error_repeat_new_password);

		currentPasswordInput.addTextChangedListener(createTextWatcher());
		newPasswordInput.addTextChangedListener(createTextWatcher());
		repeatPasswordInput.addTextChangedListener(createTextWatcher());

		Button btnUpdate = (Button) findViewById(R.id.button_update_profile);
		btnUpdate.setOnClickListener(createSubmitListener(null));
	}

	/**
	 * Uses a custom layout instead of standard dialog buttons. The top close button only
	 * dismisses, exit dismisses and finishes the activity and drops the input, and save dismisses
	 * and then runs the same validation and submit as the update button.
	 */
	private void showSaveDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.profile_dialog_save, null);
		final View btnCloseTop = dialogView.findViewById(R.id.button_close_top);
		final Button btnSave = (Button) dialogView.findViewById(R.id.button_save);
		final Button btnExit = (Button) dialogView.findViewById(R.id.button_exit);
		builder.setCancelable(true);
		builder.setView(dialogView);

		final AlertDialog dialog = builder.create();
		btnCloseTop.setOnClickListener(createDismissListener(dialog));
		btnExit.setOnClickListener(createExitListener(dialog));
		btnSave.setOnClickListener(createSubmitListener(dialog));

		showDialog(dialog);
	}

	/**
	 * The spinner is shown first. The request goes out only when getLogin returns a login, and it
	 * sends that token with the current and new password text exactly as typed.
	 */
	private void submitPasswordUpdate() {
		showLoadingSpinner();

		Login login = getLogin();
		if (login != null) {
			Call<Account> updatePasswordCall;

			updatePasswordCall = MobifyApplication.getInstance().getCenturionInterface().updatePassword(
				login.getToken(), currentPasswordInput.getText().toString(), newPasswordInput.getText().toString()
			);

			new Executor<Account>().execAsync(updatePasswordCall, new APICallbackImpl<Account>() {

				@Override
				public void onSuccess(Account result) {
					hideLoadingSpinner();

					// Show success message and clear fields
					showSuccess(getString(R.string.profile_update_success));

					// Clearing a field fires its watcher, which sets hasChanges to true, so the
					// flag must be reset after these three calls or back navigation would still
					// prompt to save.
					currentPasswordInput.setText("");
					newPasswordInput.setText("");
					repeatPasswordInput.setText("");

					hasChanges = false;
				}

				@Override
				public void onError(String logMessage) {
					hideLoadingSpinner();

					showError(getString(R.string.generic_error));
				}

				// A non-empty server message is shown as it is; a null or empty one falls back to
				// onError, which hides the spinner and shows the generic error.
				@Override
				public void onServerError(String serverMessage) {
					if (serverMessage != null && !serverMessage.isEmpty()) {
						hideLoadingSpinner();

						showError(serverMessage);
					} else {
						onError(serverMessage);
					}
				}
			});
		}
	}

	/**
	 * Checks run in order and stop at the first failure, so each call makes at most one error
	 * label visible. The repeat check fails both when the field is empty and on a mismatch, e.g.
	 * new "abc1" with repeat "abc2". Labels are hidden here only when all three checks pass;
	 * otherwise the text watcher hides them as fields become non-empty.
	 */
	private boolean validateFields() {
		if (currentPasswordInput.getText().toString().isEmpty()) {
			currentPasswordError.setVisibility(View.VISIBLE);
			return false;
		}

		if (newPasswordInput.getText().toString().isEmpty()) {
			newPasswordError.setVisibility(View.VISIBLE);
			return false;
		}

		if (repeatPasswordInput.getText().toString().isEmpty() ||
			!repeatPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
			repeatPasswordError.setVisibility(View.VISIBLE);
			return false;
		}

		currentPasswordError.setVisibility(View.GONE);
		newPasswordError.setVisibility(View.GONE);
		repeatPasswordError.setVisibility(View.GONE);

		return true;
	}

	@Override
	public void onBackPressed() {
		if (hasChanges) {
			showSaveDialog();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile_update_password);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		// Views and listeners are wired only when both a login and an account are present.
		if (getLogin() != null && getAccount() != null) {
			bindViews();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar up arrow goes through onBackPressed so it gets the same unsaved-changes
		// prompt.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public TextWatcher createTextWatcher() {
		return new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Runs on every edit of any of the three inputs and rechecks all of them, not only the
			// one that changed. A label is only ever hidden here, never shown.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!currentPasswordInput.getText().toString().isEmpty()) {
					currentPasswordError.setVisibility(View.GONE);
				}

				if (!newPasswordInput.getText().toString().isEmpty()) {
					newPasswordError.setVisibility(View.GONE);
				}

				if (!repeatPasswordInput.getText().toString().isEmpty()) {
					repeatPasswordError.setVisibility(View.GONE);
				}

				hasChanges = true;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	}

	public View.OnClickListener createExitListener(final AlertDialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				finish();
			}
		};
	}

	/**
	 * With a dialog, the dialog is dismissed before validation so any error message isn't shown
	 * behind it. With null, as from the update button, that step is skipped.
	 */
	public View.OnClickListener createSubmitListener(final AlertDialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

				if (validateFields()) {
					submitPasswordUpdate();
				} else {
					showError(getString(R.string.invalid_fields));
				}
			}
		};
	}

	public View.OnClickListener createDismissListener(final AlertDialog dialog) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
	}
}

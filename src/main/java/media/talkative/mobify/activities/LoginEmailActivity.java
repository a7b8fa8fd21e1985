/*
 * Two request flows share one loading spinner. Login validates the fields, posts them as JSON and,
 * on success, stores the login and opens MainActivity on a cleared task; forgot-password posts
 * only the e-mail. When the field holds no valid address, GetEmailActivity is started for a
 * result, and onActivityResult resumes the reset with the address it returns. Every callback path
 * shown hides the spinner before it reports.
 */
package media.talkative.mobify.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.gson.JsonObject;

import app.api.sync.AccountManager;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.Util;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.views.login.GetEmailActivity;

import okhttp3.ResponseBody;

/**
 * Sign-in with e-mail and password; a stored login goes on to MainActivity. "Forgot password"
 * asks the backend to mail a reset link, asking for the e-mail first when the field holds none.
 */
public class LoginEmailActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches against the result from GetEmailActivity.
	 */
	private static final int REQUEST_EMAIL = 1;

	private EditText emailField;
	private EditText passwordField;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_email);

		emailField = (EditText) findViewById(R.id.txt_email);
		passwordField = (EditText) findViewById(R.id.txt_password);

		findViewById(R.id.btn_login).setOnClickListener(v -> loginClicked());
		findViewById(R.id.txt_forgot_pswd).setOnClickListener(v -> forgotPasswordClicked());
	}

	void loginClicked() {
		// Both checks run before any spinner or request, so an invalid e-mail or an empty password
		// never reaches the server. Whitespace counts as text, so a password of spaces passes.
		if (!Util.validateEmail(emailField.getText().toString()) || passwordField.getText().toString().isEmpty()) {
			showError(getString(R.string.invalid_fields));
			return;
		}
		JsonObject json = new JsonObject();
		json.addProperty("email", emailField.getText().toString());
		json.addProperty("password", passwordField.getText().toString());

		showLoadingSpinner();
		new Executor<Login>().execAsync(MobifyApplication.getInstance().getCenturionInterface().loginWithEmail(json), new APICallbackImpl<Login>() {
			@Override
			public void onSuccess(final Login login) {
				// The login is saved first and then read back through getLogin(false). A response
				// that stores nothing usable therefore ends in the login error instead of opening
				// MainActivity.
				AccountManager.getInstance().saveLogin(login);
				hideLoadingSpinner();
				if (MobifyApplication.getInstance().getLogin(false) != null) {
					// NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity
					// does not return to this screen.
					startActivity(new Intent(LoginEmailActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
					finish();
				} else {
					showError(getString(R.string.login_error));
				}
			}

			@Override
			public void onError(final String errorMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.login_error));
			}

			@Override
			public void onServerError(final String message) {
				// The backend's own message, e.g. a wrong password, is shown as it is.
				if (message != null && !message.isEmpty()) {
					hideLoadingSpinner();
					showError(message);
				} else {
					// A null or empty message falls back to onError, which hides the spinner
					// itself, so the spinner is hidden exactly once on either branch.
					onError(message);
				}
			}
		});
	}

	void forgotPasswordClicked() {
		// A valid typed address is used as it is, without the extra screen.
		if (Util.validateEmail(emailField.getText().toString())) {
			requestPasswordReset(emailField.getText().toString());
		} else {
			startActivityForResult(new Intent(this, GetEmailActivity.class), REQUEST_EMAIL);
		}
	}

	private void requestPasswordReset(final String email) {
		JsonObject json = new JsonObject();
		json.addProperty("email", email);

		showLoadingSpinner();
		new Executor<ResponseBody>().execAsync(MobifyApplication.getInstance().getCenturionInterface().requestPasswordResetKey(json), new APICallbackImpl<ResponseBody>() {
			@Override
			public void onSuccess(final ResponseBody body) {
				hideLoadingSpinner();
				showSuccess(getString(R.string.password_reset_sent));
			}

			@Override
			public void onError(final String errorMessage) {
				hideLoadingSpinner();
				showError(getString(R.string.generic_error));
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored, leaving the field as it was.
		if (requestCode == REQUEST_EMAIL && resultCode == Activity.RESULT_OK && data != null) {
			// The returned address is written into the field first, so the user sees it and a
			// later login or reset starts from it. The reset then reads it back from the field.
			emailField.setText(data.getStringExtra(GetEmailActivity.EMAIL_PARAM));
			requestPasswordReset(emailField.getText().toString());
		}
	}
}

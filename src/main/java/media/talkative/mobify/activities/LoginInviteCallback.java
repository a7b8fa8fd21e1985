/*
 * Retrofit callback for the organization-code lookup. It is built with the activity (for its
 * spinner and errors), the dialog to close, and a function that receives the id. A reply without a
 * success status, a body or an id takes the same error path as a network failure.
 */
package media.talkative.mobify.activities;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import media.talkative.mobify.R;
import media.talkative.mobify.models.AccountInvitationOwner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the organization code typed in the sign-up dialog: a known code closes the dialog and
 * hands the organization's id on to the callback; an unknown one leaves the dialog open with an
 * error.
 */
class LoginInviteCallback implements Callback<AccountInvitationOwner> {
	private final LoginRegisterActivity activity;
	private final AlertDialog dialog;
	private final Function1<String, Unit> callback;

	LoginInviteCallback(LoginRegisterActivity activity, AlertDialog dialog, Function1<String, Unit> callback) {
		this.activity = activity;
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onResponse(Call<AccountInvitationOwner> call, Response<AccountInvitationOwner> response) {
		// The checks run left to right, so getId is called only once the body is known to be
		// non-null.
		if (response.isSuccessful() && response.body() != null && response.body().getId() != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The id is passed on as text: an id of 42 arrives as "42".
			callback.invoke(String.valueOf(response.body().getId()));
		} else {
			onFailure(call, null);
		}
	}

	@Override
	public void onFailure(Call<AccountInvitationOwner> call, Throwable t) {
		// t is null when this is reached from onResponse; it is never read, so that does no harm.
		activity.hideLoadingSpinner();
		activity.showError(activity.getString(R.string.generic_error));
	}
}

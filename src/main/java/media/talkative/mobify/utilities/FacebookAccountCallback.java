/*
 * Handles the backend's reply to linking a Facebook account: success stores the account locally,
 * marks "fb_logged" true and reports success; failure reports a generic localized error.
 */
package media.talkative.mobify.utilities;

import android.util.Log;

import media.talkative.mobify.R;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.models.ExternalAccount;

class FacebookAccountCallback extends APICallbackImpl<ExternalAccount> {
    final FacebookLoginCallback parent;

    FacebookAccountCallback(FacebookLoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(ExternalAccount obj) {
        obj.save();
        // Relies on the preferences that loginWithFacebook loaded into the shared manager before
        // this request was sent.
        parent.manager.editor = parent.manager.preferences.edit();
        parent.manager.editor.putBoolean("fb_logged", true);
        parent.manager.editor.apply();
        parent.callback.onSuccess();
    }

    @Override
    public void onError(String error) {
        Log.d("LOGIN FACEBOOK", "Centurion API returned an error");
        parent.callback.onError(parent.activity.getString(R.string.generic_error));
    }
}

/*
 * Receives the Facebook SDK's login outcome and turns it into a backend link request. On success
 * the Facebook access token is sent with the app's login token to the link endpoint, and
 * FacebookAccountCallback finishes the flow using this object's package-private fields. Cancel,
 * error and a missing token go straight to the caller's LoginCallback with a localized message.
 */
package media.talkative.mobify.utilities;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonObject;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;

import retrofit2.Call;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final SocialLoginManager manager;
    final LoginManager loginManager;
    final BaseActivity activity;
    final CallbackManager callbackManager;
    final SocialLoginManager.LoginCallback callback;
    final Login login;

    FacebookLoginCallback(SocialLoginManager manager, LoginManager loginManager, CallbackManager callbackManager, Login login,
                                 SocialLoginManager.LoginCallback callback, BaseActivity activity) {
        this.manager = manager;
        this.loginManager = loginManager;
        this.callbackManager = callbackManager;
        this.login = login;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // Every outcome unregisters from the callback manager first, so a later login result is
        // not delivered to this one-shot instance.
        loginManager.unregisterCallback(callbackManager);

        AccessToken facebookToken = loginResult.getAccessToken();

        if (facebookToken != null) {
            JsonObject jsonBody = new JsonObject();
            // The Facebook token travels as a JSON body {"authorization": <token>}; the app's own
            // login token goes separately as the first argument.
            jsonBody.addProperty("authorization", facebookToken.getToken());

            Call<ExternalAccount> call = MobifyApplication.getInstance().getCenturionInterface().linkFacebook(login.getToken(), jsonBody);
            new Executor<ExternalAccount>().execAsync(call, new FacebookAccountCallback(this));
        } else {
            Log.d("LOGIN FACEBOOK", "facebook token is null");
            callback.onError(activity.getString(R.string.generic_error));
        }
    }

    @Override
    public void onCancel() {
        Log.d("LOGIN FACEBOOK", "cancelled by user");
        loginManager.unregisterCallback(callbackManager);
        // A user cancel gets its own message, unlike the generic one used for SDK errors and a
        // null token.
        callback.onError(activity.getString(R.string.fb_permission_cancelled));
    }

    @Override
    public void onError(FacebookException error) {
        loginManager.unregisterCallback(callbackManager);
        Log.d("LOGIN FACEBOOK", error.getMessage());
        callback.onError(activity.getString(R.string.generic_error));
    }
}

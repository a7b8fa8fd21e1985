/*
 * Shows a screen where the signed-in account can connect or disconnect four social networks. When
 * a login and an account are both present, setUpViews sets each network's connected flag from
 * saved preferences and from stored ExternalAccount rows. It then sets each button label and icon
 * tint to match that flag. A button click is routed by view id to the matching connect method.
 * That method shows a spinner and either unlinks or logs in through SocialLoginManager, and its
 * callbacks hide the spinner, report the outcome and update the flag, label and icon; Facebook
 * login also depends on the CallbackManager, which receives forwarded activity results.
 */
package media.talkative.mobify.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

import com.orm.SugarRecord;

import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.utilities.SocialLoginManager;

public class ProfileNetworksActivity extends BaseAccountCollapsingActivity {

    /**
     * Per-network connected flags. Each one decides whether the next click on its button unlinks
     * or logs in, and it flips only when the matching SocialLoginManager call reports success.
     */
    private boolean twitterLogged;
    private boolean facebookLogged;
    private boolean instagramLogged;
    private boolean linkedinLogged;

    private Button twitterButton;
    private Button facebookButton;
    private Button instagramButton;
    private Button linkedinButton;

    private ImageView twitterIcon;
    private ImageView facebookIcon;
    private ImageView instagramIcon;
    private ImageView linkedinIcon;

    /**
     * Created in setUpViews and shared by the Facebook login call and onActivityResult, which
     * forwards results to it so the Facebook SDK can finish its login flow.
     */
    private CallbackManager callbackManager;

    /**
     * Opened in setUpViews from the private "LoginPersistence" file and read there only, for the
     * four saved logged-in flags.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_networks);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Views are bound and state is loaded only when both a login and an account exist;
        // otherwise every view, flag and manager field keeps its default value.
        if (getLogin() != null && getAccount() != null) {
            setUpViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook SDK deliver the result of a login started by
        // loginWithFacebook back to the callback registered with callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpViews() {

        preferences = getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE);

        facebookIcon = (ImageView) findViewById(R.id.image_view_facebook);
        twitterIcon = (ImageView) findViewById(R.id.image_view_twitter);
        instagramIcon = (ImageView) findViewById(R.id.image_view_instagram);
        linkedinIcon = (ImageView) findViewById(R.id.image_view_linkedin);

        facebookButton = (Button) findViewById(R.id.button_facebook);
        twitterButton = (Button) findViewById(R.id.button_twitter);
        instagramButton = (Button) findViewById(R.id.button_instagram);
        linkedinButton = (Button) findViewById(R.id.button_linkedin);

        // A missing key reads as false, so a network counts as disconnected unless a saved flag or
        // a stored ExternalAccount says otherwise.
        facebookLogged = preferences.getBoolean("fb_logged", false);
        linkedinLogged = preferences.getBoolean("li_logged", false);
        instagramLogged = preferences.getBoolean("insta_logged", false);
        twitterLogged = preferences.getBoolean("twitter_logged", false);

        // Networks already linked to this account also count as connected
        List<ExternalAccount> externalAccounts = SugarRecord.find(ExternalAccount.class, "M_ACCOUNT = ?", getAccount().getId().toString());
        // Flags are only raised here, never cleared: a saved true stays true even with no matching
        // row, and type strings outside the four cases are ignored. Example: fb_logged saved as
        // false plus one row of type "facebook" ends with facebookLogged true.
        for (ExternalAccount externalAccount : externalAccounts) {
            switch (externalAccount.getType()) {
                case "twitter":
                    twitterLogged = true;
                    break;
                case "instagram":
                    instagramLogged = true;
                    break;
                case "linkedin":
                    linkedinLogged = true;
                    break;
                case "facebook":
                    facebookLogged = true;
                    break;
            }
        }

        // Created before any button can start a Facebook login, because connectFacebook passes
        // this instance to loginWithFacebook.
        callbackManager = CallbackManager.Factory.create();

        // Icons of networks that aren't connected are dimmed
        if (facebookLogged) {
            facebookButton.setText(getString(R.string.disconnect));
            facebookIcon.setColorFilter(null);
        } else {
            facebookButton.setText(getString(R.string.connect));
            facebookIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
        }
        // Twitter, Instagram and LinkedIn follow the same flag-to-label-and-tint rule as Facebook
        // above.
        if (twitterLogged) {
            twitterButton.setText(getString(R.string.disconnect));
            twitterIcon.setColorFilter(null);
        } else {
            twitterButton.setText(getString(R.string.connect));
            twitterIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
        }
        if (instagramLogged) {
            instagramButton.setText(getString(R.string.disconnect));
            instagramIcon.setColorFilter(null);
        } else {
            instagramButton.setText(getString(R.string.connect));
            instagramIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
        }
        if (linkedinLogged) {
            linkedinButton.setText(getString(R.string.disconnect));
            linkedinIcon.setColorFilter(null);
        } else {
            linkedinButton.setText(getString(R.string.connect));
            linkedinIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity directly rather than running the default back handling.
        finish();
    }

    /**
     * Routes a click by the clicked view's id; any id other than the four network buttons does
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_facebook:
                connectFacebook();
                break;
            case R.id.button_twitter:
                connectTwitter();
                break;
            case R.id.button_instagram:
                connectInstagram();
                break;
            case R.id.button_linkedin:
                connectLinkedin();
                break;
        }
    }

    /**
     * Toggles Instagram based on instagramLogged: when connected it unlinks, otherwise it logs in.
     * The spinner shown first is hidden in every callback, whether the call succeeds or fails.
     */
    private void connectInstagram() {
        showLoadingSpinner();
        if (instagramLogged) {
            SocialLoginManager.getInstance().unlinkInstagram(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    // On a failed unlink the flag stays true, and the label and icon are reset to
                    // the connected look.
                    instagramButton.setText(getString(R.string.disconnect));
                    instagramIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    // The flag changes only here, after a confirmed unlink, so the next click logs
                    // in again.
                    instagramLogged = false;
                    instagramButton.setText(getString(R.string.connect));
                    instagramIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }
            });
        } else {
            SocialLoginManager.getInstance().loginWithInstagram(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    // On a failed login the flag stays false, and the screen keeps the
                    // disconnected look.
                    instagramButton.setText(getString(R.string.connect));
                    instagramIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    instagramLogged = true;
                    instagramButton.setText(getString(R.string.disconnect));
                    instagramIcon.setColorFilter(null);
                }
            });
        }

    }

    /**
     * Same toggle as connectInstagram, driven by twitterLogged and calling unlinkTwitter or
     * loginWithTwitter.
     */
    private void connectTwitter() {
        showLoadingSpinner();
        if (twitterLogged) {
            SocialLoginManager.getInstance().unlinkTwitter(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));

                    twitterButton.setText(getString(R.string.disconnect));
                    twitterIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    twitterLogged = false;
                    twitterButton.setText(getString(R.string.connect));
                    twitterIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }
            });
        } else {
            SocialLoginManager.getInstance().loginWithTwitter(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    twitterButton.setText(getString(R.string.connect));
                    twitterIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    twitterLogged = true;
                    twitterButton.setText(getString(R.string.disconnect));
                    twitterIcon.setColorFilter(null);
                }
            });
        }

    }

    /**
     * Same toggle again, driven by linkedinLogged and calling unlinkLinkedin or loginWithLinkedin.
     */
    private void connectLinkedin() {
        showLoadingSpinner();
        if (linkedinLogged) {
            SocialLoginManager.getInstance().unlinkLinkedin(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    linkedinButton.setText(getString(R.string.disconnect));
                    linkedinIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    linkedinLogged = false;
                    linkedinButton.setText(getString(R.string.connect));
                    linkedinIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }
            });
        } else {
            SocialLoginManager.getInstance().loginWithLinkedin(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    linkedinButton.setText(getString(R.string.connect));
                    linkedinIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    linkedinLogged = true;
                    linkedinButton.setText(getString(R.string.disconnect));
                    linkedinIcon.setColorFilter(null);
                }
            });
        }

    }

    /**
     * Same toggle for Facebook, except that disconnecting calls logoutFacebook. Logging in also
     * passes callbackManager, so the SDK result arriving through onActivityResult reaches this
     * callback.
     */
    private void connectFacebook() {
        showLoadingSpinner();
        if (facebookLogged) {
            SocialLoginManager.getInstance().logoutFacebook(this, getLogin(), new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    facebookButton.setText(getString(R.string.disconnect));
                    facebookIcon.setColorFilter(null);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    facebookLogged = false;
                    facebookButton.setText(getString(R.string.connect));
                    facebookIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }
            });
        } else {
            SocialLoginManager.getInstance().loginWithFacebook(this, getLogin(), callbackManager, new SocialLoginManager.LoginCallback() {
                @Override
                public void onError(String error) {
                    // Logging out of the Facebook SDK after a failed link drops any session it
                    // still holds, so the next connect attempt starts from a fresh login.
                    LoginManager.getInstance().logOut();

                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    facebookButton.setText(getString(R.string.connect));
                    facebookIcon.setColorFilter(0x30ffffff, PorterDuff.Mode.MULTIPLY);
                }

                @Override
                public void onSuccess() {
                    hideLoadingSpinner();
                    showSuccess(getString(R.string.generic_success));

                    facebookLogged = true;
                    facebookButton.setText(getString(R.string.disconnect));
                    facebookIcon.setColorFilter(null);
                }
            });
        }
    }
}

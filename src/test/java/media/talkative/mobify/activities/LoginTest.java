/*
 * Drives the e-mail sign-in screens against a backend started for each test. `fromChooser` opens
 * the sign-in form. The forgotten-password test captures the activity started for a result, builds
 * it and hands its result back. The reset-link tests start from a VIEW intent and follow the
 * activity it forwards to. Success always ends with MainActivity started and a login stored
 * locally. Failures must show the backend's error message.
 */
package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Screens.awaitMessage;
import static media.talkative.mobify.activities.Screens.awaitNext;
import static media.talkative.mobify.activities.Screens.click;
import static media.talkative.mobify.activities.Screens.follow;
import static media.talkative.mobify.activities.Screens.fromChooser;
import static media.talkative.mobify.activities.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.login.GetEmailActivity;
import media.talkative.mobify.views.login.ResetPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Signing in with e-mail and password, the forgotten password and the reset link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    /**
     * Opens LoginEmailActivity by tapping the chooser's sign-in button.
     */
    private LoginEmailActivity openLogin() {
        return fromChooser(R.id.btnSignIn, LoginEmailActivity.class);
    }

    @Test
    public void signsInFromTheChooserAndAWrongPasswordShowsTheBackendsError() {
        LoginEmailActivity login = openLogin();
        type(login, R.id.txt_email, "ana@example.org");
        type(login, R.id.txt_password, "wrong");
        click(login, R.id.btn_login);
        // Waits for the backend's error text. The failed attempt stores no login.
        awaitMessage(login, "E-mail or password is wrong");
        assertNull(MobifyApplication.getInstance().getLogin(false));

        // Only the password is retyped; the e-mail field keeps its value.
        type(login, R.id.txt_password, "ana12345");
        click(login, R.id.btn_login);
        awaitNext(MainActivity.class);
        assertEquals("ana@example.org", MobifyApplication.getInstance().getLogin(false).getAccount().getProfile().getEmail());
    }

    @Test
    public void forgotPasswordAsksForTheEmailThenRequestsTheLink() {
        LoginEmailActivity login = openLogin();
        click(login, R.id.txt_forgot_pswd);
        // GetEmailActivity is started for a result and not run by Robolectric, so the test builds
        // it from the captured intent.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        GetEmailActivity getEmail = Robolectric.buildActivity(GetEmailActivity.class, asked.intent).setup().get();

        type(getEmail, R.id.txt_email, "ana@");
        click(getEmail, R.id.btn_send);
        // "ana@" fails the e-mail check and shows the error view without setting a result.
        assertEquals(View.VISIBLE, getEmail.findViewById(R.id.text_view_error_email).getVisibility());
        type(getEmail, R.id.txt_email, "ana@example.org");
        click(getEmail, R.id.btn_send);
        assertEquals(Activity.RESULT_OK, shadowOf(getEmail).getResultCode());

        // Delivers GetEmailActivity's result intent to the login screen, which then requests the
        // reset link and reports that it was sent.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(getEmail).getResultIntent());
        awaitMessage(login, login.getString(R.string.password_reset_sent));
    }

    @Test
    public void theResetLinkSetsANewPasswordAndOpensMain() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.mobify.example/password-reset-confirm?id=1&key=seed-reset-key"));
        // The link goes through LoginRegisterActivity, which forwards it to the reset screen that
        // `follow` builds.
        Robolectric.buildActivity(LoginRegisterActivity.class, link).setup();
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);

        type(reset, R.id.txt_password, "ana-new-1");
        type(reset, R.id.txt_repeat_password, "ana-new-2");
        click(reset, R.id.btn_send);
        // Mismatched passwords show the repeat-password error, and nothing is sent.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.text_view_error_repeat_password).getVisibility());

        type(reset, R.id.txt_repeat_password, "ana-new-1");
        click(reset, R.id.btn_send);
        awaitNext(MainActivity.class);
        // A successful reset also leaves a session stored locally.
        assertNotNull(MobifyApplication.getInstance().getLogin(false));
    }

    @Test
    public void aStaleResetKeyShowsTheBackendsError() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.mobify.example/password-reset-confirm?id=1&key=old"));
        Robolectric.buildActivity(LoginRegisterActivity.class, link).setup();
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.txt_password, "ana-new-1");
        type(reset, R.id.txt_repeat_password, "ana-new-1");
        click(reset, R.id.btn_send);
        // The key "old" is refused by the backend, and its "Invalid key" message is shown on the
        // reset screen.
        awaitMessage(reset, "Invalid key");
    }
}

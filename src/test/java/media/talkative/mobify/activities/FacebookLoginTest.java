/*
 * Opens the sign-up form from the chooser and taps the social sign-in button. It captures the
 * activity the button starts for a result. It then answers that activity with a successful result
 * carrying a token built by FacebookHost. The app continues with its own backend sign-in. After
 * the dialog that follows is cancelled, the additional-info step must open with the profile's
 * e-mail already stored locally.
 */
package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Screens.awaitNext;
import static media.talkative.mobify.activities.Screens.click;
import static media.talkative.mobify.activities.Screens.fromChooser;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.FacebookHost;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.login.GetAdditionalInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Signing in with Facebook: from the token its sign-in hands back, the app's own way to the backend. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * Gives each test a new backend, started before it and stopped after it.
     */
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    @Test
    public void facebooksTokenSignsInAndOpensTheAdditionalInfoStep() {
        LoginRegisterActivity form = fromChooser(R.id.btnSignUp, LoginRegisterActivity.class);

        click(form, R.id.btn_fb_login);
        // Robolectric does not run the started activity. Its intent is taken from the queue so
        // that a result can be delivered against it.
        ShadowActivity.IntentForResult facebook = shadowOf(form).getNextStartedActivityForResult();
        // Delivers the token result to the form's onActivityResult, as if sign-in had just
        // returned.
        shadowOf(form).receiveResult(facebook.intent, Activity.RESULT_OK, FacebookHost.signedIn("fb-ana"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_cancel).performClick();
        // The step that follows the cancelled dialog is the additional-info screen.
        awaitNext(GetAdditionalInfoActivity.class);
        assertEquals("ana@example.org", MobifyApplication.getInstance().getLogin(false).getAccount().getProfile().getEmail());
    }
}

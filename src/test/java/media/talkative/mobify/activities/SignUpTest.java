/*
 * Robolectric tests of sign-up that start from the launcher intent, press sign up on the chooser
 * and fill the register form. A valid form opens an organization-code dialog, and a known code
 * leads to the additional-info screen with the new account stored. The second test walks the
 * form's failures in order: the button disabled until every field is filled, a bad email,
 * mismatched passwords, an unknown code and an email already taken. The package's Screens helpers
 * do the launching, typing, clicking and waiting.
 */
package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Screens.awaitMessage;
import static media.talkative.mobify.activities.Screens.awaitNext;
import static media.talkative.mobify.activities.Screens.click;
import static media.talkative.mobify.activities.Screens.fromChooser;
import static media.talkative.mobify.activities.Screens.type;
import static media.talkative.mobify.activities.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AlertDialog;


import com.orm.SugarRecord;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.views.login.GetAdditionalInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up from the launcher: the chooser, the register form, the organization code, the additional-info step, and the form's errors. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    /** The launcher, then the chooser's "sign up", opens the register form. */
    private LoginRegisterActivity openForm() {
        // fromChooser builds LoginRegisterActivity from the launcher intent, follows to the
        // chooser, clicks btnSignUp and follows again to a second LoginRegisterActivity, which is
        // the form returned.
        return fromChooser(R.id.btnSignUp, LoginRegisterActivity.class);
    }

    /**
     * The name and password are fixed; only the email and the repeated password vary, which is
     * enough to reach each form error below.
     */
    private static void fill(LoginRegisterActivity form, String email, String repeat) {
        type(form, R.id.txt_name, "Carla");
        type(form, R.id.txt_email, email);
        type(form, R.id.txt_password, "secret1");
        type(form, R.id.txt_repeat_password, repeat);
    }

    private static AlertDialog codeDialog(String code) {
        // The code dialog is the latest one shown after clicking register, and its field_code
        // field takes the code.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.<android.widget.EditText>findViewById(R.id.field_code).setText(code);
        return dialog;
    }

    @Test
    public void registersWithAnOrganizationCodeAndOpensTheAdditionalInfoStep() {
        LoginRegisterActivity form = openForm();
        fill(form, "carla@example.org", "secret1");
        click(form, R.id.btn_register_account);

        AlertDialog dialog = codeDialog("BLUE2");
        dialog.findViewById(R.id.btn_continue).performClick();

        GetAdditionalInfoActivity info = awaitNext(GetAdditionalInfoActivity.class);
        // With no workplace chosen yet, both the role layout and the area layout start hidden.
        assertEquals("role waits for a workplace", View.GONE, info.findViewById(R.id.layout_work_role).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.layout_work_area).getVisibility());
        assertEquals("carla@example.org", MobifyApplication.getInstance().getLogin(false).getAccount().getProfile().getEmail());
        // A stored Organization with id 2 shows that registering with the code saved an
        // organization locally.
        assertTrue(SugarRecord.findById(Organization.class, 2L) != null);
    }

    @Test
    public void formErrorsTakenEmailAndUnknownCode() {
        LoginRegisterActivity form = openForm();
        type(form, R.id.txt_email, "carla@example.org");
        // Typing only the email must leave the register button disabled.
        assertFalse("register waits for every field", form.findViewById(R.id.btn_register_account).isEnabled());

        fill(form, "carla@", "secret1");
        click(form, R.id.btn_register_account);
        assertEquals(View.VISIBLE, form.findViewById(R.id.text_view_error_email).getVisibility());
        // The bar is read at once, not awaited, so the invalid-fields message must appear as soon
        // as the click's work has run.
        assertEquals(form.getString(R.string.invalid_fields), Screens.message(form));

        fill(form, "carla@example.org", "secret2");
        click(form, R.id.btn_register_account);
        assertEquals(View.VISIBLE, form.findViewById(R.id.text_view_error_repeat_password).getVisibility());

        fill(form, "ana@example.org", "secret1");
        click(form, R.id.btn_register_account);
        // The form is valid here but uses an address that is already registered; the code given is
        // one the dialog does not accept.
        AlertDialog dialog = codeDialog("NOPE");
        dialog.findViewById(R.id.btn_continue).performClick();
        awaitMessage(form, form.getString(R.string.generic_error));
        // After an unknown code, the generic error bar shows and the dialog stays open for another
        // try.
        assertTrue("an unknown code keeps the dialog open", dialog.isShowing());

        dialog.findViewById(R.id.btn_cancel).performClick();
        // After the code dialog is cancelled, the answer for the taken email is shown on the form.
        awaitMessage(form, "This e-mail is already registered");
        // None of these failures may have started the main screen.
        assertEquals(null, Screens.started(MainActivity.class));
    }
}

/*
 * Robolectric tests for the account menu and the screens it opens. Before each test a login is
 * saved through the app's own login call; each test then opens the menu, clicks one of its rows
 * and follows the screen that row starts. Each test acts on that screen as a user would and checks
 * two things: what the screen shows (a bar message, a visible error or a button label) and, where
 * it applies, what the app's stored login holds afterwards. The package's Screens helpers do the
 * typing, clicking and waiting, and the backend rule wraps every test.
 */
package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Screens.awaitMessage;
import static media.talkative.mobify.activities.Screens.awaitNext;
import static media.talkative.mobify.activities.Screens.click;
import static media.talkative.mobify.activities.Screens.follow;
import static media.talkative.mobify.activities.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;


import com.facebook.login.FacebookHost;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.account.MyAccountActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** My account: its menu, my data (save, delete the account), notifications and the password. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    @Before
    public void start() throws Exception {
        // Every screen opened below needs a saved login. The same password is used later to
        // confirm the account deletion and as the current password.
        Screens.logIn("ana@example.org", "ana12345");
    }

    /** Opens the menu's row (after its title row) and the screen it starts. */
    private static <T extends android.app.Activity> T open(int row, Class<T> screen) {
        MyAccountActivity menu = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The list's first child is its title row, so rows are shifted by one. As the tests use
        // them, row 0 is my data, 1 the password, 2 the networks and 3 the notifications.
        media.talkative.mobify.views.Screens.row(menu.findViewById(R.id.rv_navigation), row + 1).findViewById(R.id.layout_navigation).performClick();
        // follow checks that the click started the expected screen and builds that screen from the
        // started intent.
        return follow(screen);
    }

    @Test
    public void myDataSavesTheProfileAndDeletesTheAccountWithThePassword() {
        ProfileMyDataActivity myData = open(0, ProfileMyDataActivity.class);
        type(myData, R.id.txt_name, "Ana Maria");
        click(myData, R.id.button_update_profile);
        awaitMessage(myData, myData.getString(R.string.profile_update_success));
        // The name is read back from the app's stored login, so this proves the update was saved
        // locally and not only announced by the bar.
        assertEquals("Ana Maria", MobifyApplication.getInstance().getLogin(false).getAccount().getProfile().getName());

        click(myData, R.id.txt_delete_account);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is the first EditText in the dialog's view tree; any EditText placed
        // earlier in that layout would be filled instead.
        Screens.first(dialog.getWindow().getDecorView(), EditText.class).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password shows only the generic error bar and leaves the user on the screen, so
        // the delete dialog can be opened a second time.
        awaitMessage(myData, myData.getString(R.string.generic_error));

        click(myData, R.id.txt_delete_account);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screens.first(dialog.getWindow().getDecorView(), EditText.class).setText("ana12345");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the right password the account is deleted and the app moves to the email login
        // screen; awaitNext waits until that screen is started and then builds it.
        awaitNext(LoginEmailActivity.class);
    }

    @Test
    public void notificationSettingsAreSaved() {
        ProfileNotificationsActivity notifications = open(3, ProfileNotificationsActivity.class);
        ((CompoundButton) notifications.findViewById(R.id.switch_notifications_new_tasks)).setChecked(false);
        // Unchecking the new-tasks switch and saving must turn off isPushNewTask in the stored
        // account's settings.
        click(notifications, R.id.button_update_profile);
        awaitMessage(notifications, notifications.getString(R.string.generic_success));
        assertFalse(MobifyApplication.getInstance().getLogin(false).getAccount().getSettings().isPushNewTask());
    }

    @Test
    public void passwordUpdateChecksTheCurrentPassword() {
        ProfileUpdatePasswordActivity update = open(1, ProfileUpdatePasswordActivity.class);
        click(update, R.id.button_update_profile);
        // Saving with every field empty makes the current-password error visible as soon as the
        // main looper has idled, with no waiting.
        assertEquals(View.VISIBLE, update.findViewById(R.id.text_view_error_current_password).getVisibility());

        type(update, R.id.edit_text_current_password, "wrong");
        type(update, R.id.edit_text_new_password, "ana-new-1");
        type(update, R.id.edit_text_repeat_new_password, "ana-new-1");
        click(update, R.id.button_update_profile);
        // The literal "Wrong password" is compared as it stands, so the screen is expected to show
        // that exact text for this answer rather than a string resource.
        awaitMessage(update, "Wrong password");

        // Only the current password is retyped; the new and repeated passwords keep what was typed
        // for the previous attempt.
        type(update, R.id.edit_text_current_password, "ana12345");
        click(update, R.id.button_update_profile);
        awaitMessage(update, update.getString(R.string.profile_update_success));
        // Runs any work still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookIsLinkedWithTheTokenItHandsBackAndUnlinked() {
        ProfileNetworksActivity networks = open(2, ProfileNetworksActivity.class);
        click(networks, R.id.button_facebook);
        // The Facebook button starts an activity for result. The test takes that request and
        // answers it with RESULT_OK and the data from FacebookHost.signedIn("fb-new").
        ShadowActivity.IntentForResult facebook = shadowOf(networks).getNextStartedActivityForResult();
        shadowOf(networks).receiveResult(facebook.intent, Activity.RESULT_OK, FacebookHost.signedIn("fb-new"));
        awaitMessage(networks, networks.getString(R.string.generic_success));
        // After linking, the same button reads the disconnect string, so its label follows the
        // link state.
        assertEquals(networks.getString(R.string.disconnect), ((Button) networks.findViewById(R.id.button_facebook)).getText().toString());

        click(networks, R.id.button_facebook);
        // A second click unlinks. No bar is awaited here, so the test waits until the label is
        // back to the connect string.
        Screens.until(() -> networks.getString(R.string.connect).equals(((Button) networks.findViewById(R.id.button_facebook)).getText().toString()));
    }
}

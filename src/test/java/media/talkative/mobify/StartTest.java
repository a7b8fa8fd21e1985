/*
 * Checks start-up behaviour against the real manifest and MobifyApplication. The tests build
 * activities one at a time and read the intent each one started through `next`. `storeLogin`
 * persists a profile, an account and a login through SugarRecord, then points the shared
 * preferences at that login. This is what makes the launcher treat the app as logged in. The tests
 * cover routing before and after login, what logout keeps in the preferences, and how a
 * password-reset deep link is forwarded.
 */
package media.talkative.mobify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;


import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.SignInUpIntermediateActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.views.login.ResetPasswordActivity;
import media.talkative.mobify.views.login.SplashActivity;

/** The app's start: the Application of the manifest, the launcher's routing, logout and deep links. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The cast fails when the test class is built if the manifest names another Application class.
     */
    private final MobifyApplication app = (MobifyApplication) RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(MobifyApplication.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each record is saved before it is linked, so the account and the login refer to rows that
     * already have ids. The login_id preference then points at the saved login. apply() updates
     * the in-memory preferences at once, so later reads in the same test see the value.
     */
    private static void storeLogin(SharedPreferences prefs) {
        Profile profile = new Profile();
        profile.save();
        Account account = new Account();
        account.setProfile(profile);
        account.save();
        Login login = new Login();
        login.setToken("token");
        login.setAccount(account);
        login.save();
        prefs.edit().putLong("login_id", login.getId()).apply();
    }

    /**
     * Fails with the expected screen's simple name when nothing of that class was started.
     */
    private static Intent next(Class<? extends Activity> expected) {
        Intent next = media.talkative.mobify.views.Screens.started(expected);
        assertNotNull("no " + expected.getSimpleName() + " started", next);
        return next;
    }

    @Test
    public void launcherOpensRegisterFormThenMainOnceLoggedIn() {
        assertNotNull(app.getCenturionInterface());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent hub = next(LoginRegisterActivity.class);
        Activity hubScreen = Robolectric.buildActivity(LoginRegisterActivity.class, hub).setup().get();
        // With no stored login, the hub finishes at once and hands over to the sign-in/sign-up
        // chooser.
        assertTrue(hubScreen.isFinishing());
        Intent chooser = next(SignInUpIntermediateActivity.class);
        Activity signUp = Robolectric.buildActivity(SignInUpIntermediateActivity.class, chooser).setup().get();
        signUp.findViewById(R.id.btnSignUp).performClick();
        // Tapping sign-up opens LoginRegisterActivity again, and this time it stays open and shows
        // the register button.
        Activity form = Robolectric.buildActivity(LoginRegisterActivity.class, next(LoginRegisterActivity.class)).setup().get();
        assertFalse(form.isFinishing());
        assertTrue(form.findViewById(R.id.btn_register_account).isShown());

        storeLogin(prefs());
        // The same hub intent as before, but after storeLogin. The hub now finishes and routes to
        // MainActivity instead of the chooser.
        Activity routed = Robolectric.buildActivity(LoginRegisterActivity.class, hub).setup().get();
        assertTrue(routed.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void logoutKeepsTheTwoFlagsAndReturnsToTheLauncher() {
        storeLogin(prefs());
        prefs().edit().putBoolean("NEEDS_SHOW_SPLASH", false).putBoolean("NEEDS_SHOW_WELCOME", false)
                .putString("filterByTag", "#t1").apply();

        app.logout();

        assertNull(app.getLogin(false));
        assertEquals(0, SugarRecord.count(Login.class));
        // After logout exactly three entries remain: the two flags and login_id. filterByTag has
        // been removed.
        assertEquals(3, prefs().getAll().size());
        assertFalse(prefs().getBoolean("NEEDS_SHOW_SPLASH", true));
        assertFalse(prefs().getBoolean("NEEDS_SHOW_WELCOME", true));
        // login_id still reads 1, the id the fresh database gave the only Login saved in this
        // test.
        assertEquals(1, prefs().getLong("login_id", 0));
        Intent toLogin = next(LoginRegisterActivity.class);
        // The bitmask test checks that FLAG_ACTIVITY_CLEAR_TASK is among the flags, whatever other
        // flags are set.
        assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void deepLinkAtStartOpensItsScreenAndFinishesTheLauncher() {
        // The host comes from a string resource, so the test follows whatever host the manifest's
        // filter is built from.
        Uri link = Uri.parse("https://" + app.getString(R.string.deep_link_host) + "/password-reset-confirm?id=7&key=k");
        Intent view = new Intent(Intent.ACTION_VIEW, link).setPackage(app.getPackageName());
        // With the package set, resolution uses only this app's intent filters, and the link must
        // land on LoginRegisterActivity.
        assertEquals(LoginRegisterActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        Activity hub = Robolectric.buildActivity(LoginRegisterActivity.class, view).setup().get();
        assertTrue(hub.isFinishing());
        Intent opened = next(ResetPasswordActivity.class);
        // The link's id query parameter (7) is passed on as the ID_PARAM extra.
        assertEquals("7", opened.getStringExtra("ID_PARAM"));
    }
}

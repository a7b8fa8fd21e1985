/*
 * Opens links through DeepLinkHandler and checks which screen it started and with which extras.
 * open builds a VIEW intent on a fixed host and returns whether the handler opened a screen at
 * once. opened fetches the last start of a screen from Screens and asserts that it exists and
 * carries FROM_DEEP_LINK_PARAM. The tests cover every link kind, an id that is not a number, a
 * link held while logged out and restored later, and an onboarding link that is used only once.
 */
package app.api.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.activities.MainActivity;
import media.talkative.mobify.activities.PublishDetailActivity;
import media.talkative.mobify.activities.RumorDetailActivity;
import media.talkative.mobify.activities.TaskDetailActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.views.login.ResetPasswordActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHandlerTest {
    /**
     * Starts the backend before each test and stops it after.
     */
    @Rule
    public final ExternalResource backend = Screens.backend();

    private static boolean open(String link) {
        // Only the path and query vary between links. The host is fixed.
        return DeepLinkHandler.INSTANCE.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobify.example" + link)));
    }

    private static Intent opened(Class<? extends android.app.Activity> screen) {
        Intent intent = Screens.started(screen);
        assertNotNull(screen.getSimpleName() + " not started", intent);
        assertTrue(intent.getBooleanExtra("FROM_DEEP_LINK_PARAM", false));
        return intent;
    }

    @Test
    public void eachLinkIsParsedIntoItsKindAndOpensItsScreen() throws Exception {
        // The password reset link opens before any login, unlike the links after logIn.
        assertTrue(open("/password-reset-confirm?id=1&key=k"));
        assertEquals("k", opened(ResetPasswordActivity.class).getStringExtra("KEY_PARAM"));
        Screens.logIn();
        assertTrue(open("/task?id=12"));
        assertEquals(12L, opened(TaskDetailActivity.class).getLongExtra("task_id", 0));
        assertTrue(open("/post?id=21"));
        assertEquals(21L, opened(PublishDetailActivity.class).getLongExtra("publish_id", 0));
        assertTrue(open("/rumor?id=31"));
        assertEquals(31L, opened(RumorDetailActivity.class).getLongExtra("rumor_id", 0));
        assertTrue(open("/onboard?uuid=u-1"));
        assertEquals("u-1", opened(MainActivity.class).getStringExtra("UUID_PARAM"));
        // Drops whatever link the opens above left pending, so the false below comes from the
        // unknown path alone.
        DeepLinkHandler.INSTANCE.clearPendingDeepLink();
        assertFalse(open("/elsewhere"));
    }

    @Test
    public void aLinkWithANonNumericIdOpensItsScreenWithoutAnId() throws Exception {
        Screens.logIn();
        assertTrue(open("/task?id=abc"));
        // The id "abc" does not parse, so the screen starts with no task_id extra at all rather
        // than 0.
        assertNull(opened(TaskDetailActivity.class).getExtras().get("task_id"));
    }

    @Test
    public void aPendingLinkWaitsForTheLoginAndSurvivesARestartEvenWithoutItsId() throws Exception {
        // Logged out, the task link is kept pending and open reports false. Restoring it also
        // fails until a login exists.
        assertFalse(open("/task?id=12"));
        assertFalse(DeepLinkHandler.INSTANCE.restorePendingDeepLink());
        Screens.logIn();
        assertTrue(DeepLinkHandler.INSTANCE.restorePendingDeepLink());
        assertEquals(12L, opened(TaskDetailActivity.class).getLongExtra("task_id", 0));

        SharedPreferences session = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", 0);
        long loginId = session.getLong("login_id", 0);
        // Setting login_id in LoginPersistence to 0 makes the handler treat the session as logged
        // out, so the next link is held. Putting the old id back lets restore open it.
        session.edit().putLong("login_id", 0).commit();
        assertFalse(open("/post"));
        session.edit().putLong("login_id", loginId).commit();
        assertTrue(DeepLinkHandler.INSTANCE.restorePendingDeepLink());
        // The held "/post" link had no id, and it still opens its screen without publish_id.
        assertNull(opened(PublishDetailActivity.class).getExtras().get("publish_id"));
    }

    @Test
    public void theOnboardingLinkIsConsumedOnceAndTheNextLaunchOpensMainWithoutIt() throws Exception {
        Screens.logIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobify.example/onboard?uuid=c0ffee00-0000-4000-8000-000000000001"));
        // Launching with the onboarding link starts MainActivity carrying UUID_PARAM. Building
        // MainActivity from that intent uses the link up.
        Robolectric.buildActivity(LoginRegisterActivity.class, link).setup();
        Robolectric.buildActivity(MainActivity.class, opened(MainActivity.class)).setup();
        Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        // A later plain launch of LoginRegisterActivity starts MainActivity with no UUID_PARAM.
        assertNull(Screens.started(MainActivity.class).getStringExtra("UUID_PARAM"));
    }
}

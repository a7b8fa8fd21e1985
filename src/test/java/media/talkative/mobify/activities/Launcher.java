package media.talkative.mobify.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.function.BooleanSupplier;
import media.talkative.mobify.base.MobifyApplication;
import org.robolectric.Robolectric;

/** A session opened on the stand-in, the screen the launcher routes it to, and waits for the HTTP answers. */
final class Launcher {
    private Launcher() {
    }

    static void logIn() throws InterruptedException {
        media.talkative.mobify.views.Screens.logIn();
    }

    /** Opens the launcher logged in and follows it to the main screen. */
    static MainActivity main(Intent extras) {
        LoginRegisterActivity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(MainActivity.class.getName()));
        return Robolectric.buildActivity(MainActivity.class, next.putExtras(extras)).setup().get();
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        media.talkative.mobify.views.Screens.waitFor(done);
    }

    static boolean startedNext(android.app.Activity from, Class<?> screen) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
    }

    static MobifyApplication app() {
        return MobifyApplication.getInstance();
    }
}

package media.talkative.mobify.activities;

import static org.junit.Assert.assertNotNull;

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
        Intent next = Screens.started(MainActivity.class);
        assertNotNull(next);
        return Robolectric.buildActivity(MainActivity.class, next.putExtras(extras)).setup().get();
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        media.talkative.mobify.views.Screens.waitFor(done);
    }

    static MobifyApplication app() {
        return MobifyApplication.getInstance();
    }
}

package media.talkative.mobify.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.api.sync.AccountManager;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import media.talkative.mobify.base.MobifyApplication;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** A session opened on the stand-in, the screen the launcher routes it to, and waits for the HTTP answers. */
final class Launcher {
    private Launcher() {
    }

    static void logIn() throws InterruptedException {
        CountDownLatch finished = new CountDownLatch(1);
        AccountManager.getInstance().changePassword("1", "seed-reset-key", "ana-new-1", new AccountManager.ActionCallback() {
            @Override public void onStart() { }
            @Override public void onSuccess() { }
            @Override public void onError(String message) { }
            @Override public void onFinished() { finished.countDown(); }
        });
        assertTrue(finished.await(10, TimeUnit.SECONDS));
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
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    static boolean startedNext(android.app.Activity from, Class<?> screen) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
    }

    static MobifyApplication app() {
        return MobifyApplication.getInstance();
    }
}

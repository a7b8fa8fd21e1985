package app.api.sync;

import static org.junit.Assert.assertTrue;

import backend.Backend;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import media.talkative.mobify.base.MobifyApplication;

/** The backend stand-in where centurion_url points, and a session opened by the app's own password reset. */
final class StandIn {
    private StandIn() {
    }

    static Backend start() throws IOException {
        return Backend.start(8089);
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
        assertTrue(MobifyApplication.getInstance().getLogin(false) != null);
    }
}

/*
 * Helpers for Robolectric view tests that talk to a local Backend. start and backend() run the
 * Backend on a fixed port. logIn and waitFor get a session by running the main looper until a
 * condition holds. started reads the application's queue of started activities, and row and
 * webView reach into view trees.
 */
package media.talkative.mobify.views;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import app.api.sync.AccountManager;
import backend.Backend;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import media.talkative.mobify.base.MobifyApplication;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** The backend stand-in where centurion_url points, a session, and waiting for its answers on the main looper. */
public final class Screens {
    private Screens() {
    }

    public static Backend start() throws IOException {
        // Always the same port, for every test that calls it.
        return Backend.start(8089);
    }

    /** The stand-in for one test, as a rule: started before it (and its @Before), stopped after it. */
    public static ExternalResource backend() {
        // Used as a JUnit rule, so the Backend is started before and stopped after each test.
        return new ExternalResource() {
            private Backend backend;

            @Override
            protected void before() throws IOException {
                backend = start();
            }

            @Override
            protected void after() {
                backend.stop();
            }
        };
    }

    /** Opens a session as the seed's first user (Ana), through the app's own password reset. */
    public static void logIn() throws InterruptedException {
        // Counted down by onFinished, whether the reset succeeds or fails.
        CountDownLatch finished = new CountDownLatch(1);
        // Signs in through the app's password-reset call for user "1", so the app keeps the login
        // that results.
        AccountManager.getInstance().changePassword("1", "seed-reset-key", "ana-new-1", new AccountManager.ActionCallback() {
            @Override public void onStart() { }
            @Override public void onSuccess() { }
            @Override public void onError(String message) { }
            @Override public void onFinished() { finished.countDown(); }
        });
        // Polls instead of calling await(), since await() would block the thread that has to run
        // the looper for the callbacks to arrive.
        waitFor(() -> finished.getCount() == 0);
        // Fails the test when the reset ended without a stored login.
        assertTrue(MobifyApplication.getInstance().getLogin(false) != null);
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10-second limit, checked with the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs every task posted to the main looper so far, so callbacks posted from HTTP
            // threads run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Sleeps 20 ms between checks, giving the other threads time to post.
            Thread.sleep(20);
        }
        // Fails the test once the 10 seconds pass.
        fail("timed out");
    }

    /**
     * The next started screen of the given class, or null. The host keeps one queue of started
     * screens for the whole application, where an earlier test's late answers (a logout's launcher)
     * can stand first, so the queue is read up to that screen.
     */
    public static Intent started(Class<? extends Activity> expected) {
        // Skips intents that have no component, such as a chooser, as well as screens of other
        // classes.
        return started(next -> next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName()));
    }

    /** The next started intent that is the one wanted (e.g. a share chooser), read past the others, or null. */
    public static Intent started(Predicate<Intent> wanted) {
        Intent next;
        do {
            // Each call removes the intent from the queue, so the intents read past are gone for
            // later calls; returns null once the queue is empty.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !wanted.test(next));
        return next;
    }

    /** Lays the list out so its rows exist, and returns row i. */
    public static View row(RecyclerView list, int i) {
        // Measures with exact sizes of 1000 by 4000 and lays the list out to match. A row beyond
        // what fits in that size gets no view holder, so findViewHolderForAdapterPosition returns
        // null and this method throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The first WebView in the view tree, or null. */
    public static WebView webView(View root) {
        // Searches depth-first, so the first WebView found in child order is the one returned.
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

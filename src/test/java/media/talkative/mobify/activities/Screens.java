/*
 * Test helpers shared by the screen tests in this package. They build activities from the intents
 * the app started, type and click on views, read the bar message from a window's view tree, and
 * wait. All waiting goes through until, which wraps views.Screens.waitFor; awaitStarted, awaitNext
 * and awaitMessage are built on it. click idles the main looper after each tap so that posted work
 * runs before the next step.
 */
package media.talkative.mobify.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import java.util.function.BooleanSupplier;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the screens as a user does: the next screen an activity opens, typing, waiting on the stand-in. */
final class Screens {
    /**
     * The private constructor keeps the class to static helpers only.
     */
    private Screens() {
    }

    /** Runs the main looper until the condition holds, while the app's HTTP calls answer. */
    static void until(BooleanSupplier condition) {
        try {
            media.talkative.mobify.views.Screens.waitFor(condition);
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, which fails the test and keeps callers free
            // of the checked exception.
            throw new AssertionError(e);
        }
    }

    static Intent started(Class<? extends Activity> expected) {
        return media.talkative.mobify.views.Screens.started(expected);
    }

    /** Opens the screen of the given class that was started. */
    static <T extends Activity> T follow(Class<T> expected) {
        Intent next = started(expected);
        assertNotNull("no " + expected.getSimpleName() + " started", next);
        // setup() takes the new activity through create, start and resume, so its views exist when
        // it is returned.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits for the given screen to be started and returns its intent. */
    static Intent awaitStarted(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        // A local captured by a lambda must be effectively final, so a one-element array holds the
        // found intent. The condition both stores the intent and tests it.
        until(() -> (next[0] = started(expected)) != null);
        return next[0];
    }

    /** Waits for the given screen to be started and opens it. */
    static <T extends Activity> T awaitNext(Class<T> expected) {
        return Robolectric.buildActivity(expected, awaitStarted(expected)).setup().get();
    }

    /** The launcher, then the sign-in / sign-up chooser's button, opens the given screen. */
    static <T extends Activity> T fromChooser(int button, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent builds LoginRegisterActivity, which must start the chooser; follow
        // asserts that it did.
        Robolectric.buildActivity(LoginRegisterActivity.class, launch).setup();
        SignInUpIntermediateActivity chooser = follow(SignInUpIntermediateActivity.class);
        click(chooser, button);
        return follow(screen);
    }

    /** A session opened with the app's own login call and its store. */
    static void logIn(String email, String password) throws java.io.IOException {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("email", email);
        json.addProperty("password", password);
        // The login is made by calling loginWithEmail synchronously and saving its response body,
        // so no login screen is driven; an IOException from the call reaches the test.
        app.api.sync.AccountManager.getInstance().saveLogin(
                MobifyApplication.getInstance().getCenturionInterface().loginWithEmail(json).execute().body());
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so checks made right after click
        // see its immediate effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the bar the screen shows for an error or a success, or null. */
    static String message(Activity activity) {
        return last(activity.getWindow().getDecorView());
    }

    /** The first view of the type in the tree, e.g. the field of a dialog. */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The search is depth-first in child order and includes the root itself. The ViewGroup
        // test in the loop condition ends a leaf view's search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String last(View view) {
        // Each later match in child order replaces an earlier one, so with two bars the one later
        // in the tree is reported; the result is null when no TextView has the snackbar_text id.
        String found = view.getId() == R.id.snackbar_text && view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String inner = last(((ViewGroup) view).getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** Waits for the screen to show the message. */
    static void awaitMessage(Activity activity, String expected) {
        // The loop runs up to 500 rounds, each one call to until with an always-true condition
        // plus a 20 ms sleep, which gives about 10 s of sleeping in all.
        for (int i = 0; i < 500 && !expected.equals(message(activity)); i++) {
            until(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // If the message never appeared, the assertion reports the message last seen, or null when
        // no bar was found.
        assertEquals(expected, message(activity));
    }
}

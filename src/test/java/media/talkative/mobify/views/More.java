/*
 * Test helpers for the view and service tests. logIn opens a session and then waits until the
 * organizations are loaded. shows searches a view tree for a visible TextView with a given text.
 * db reads the Backend's private JSON store through reflection.
 */
package media.talkative.mobify.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.sync.OrganizationController;
import backend.Backend;
import com.google.gson.JsonObject;

/** A session with its organizations stored, what a screen shows, and what the stand-in was sent. */
public final class More {
    private More() {
    }

    /**
     * Waits on the loadOrganizations callback as well as the session, so that pushes and screens
     * which need an organization find one.
     */
    public static void logIn() throws InterruptedException {
        Screens.logIn();
        // A one-element array, so the lambda can set the flag the wait polls.
        boolean[] done = {false};
        OrganizationController.getInstance().loadOrganizations(() -> done[0] = true);
        Screens.waitFor(() -> done[0]);
    }

    /** Whether a view under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        // Needs an exact match of the text and isShown(), so a hidden view or any view under a
        // hidden parent does not count.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return true;
        }
        // Searches the children depth-first and stops at the first match; a view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The stand-in's state: its list of the given kind. */
    public static com.google.gson.JsonArray db(Backend backend, String kind) {
        try {
            // Reads the Backend's private "db" field; a missing field becomes an AssertionError
            // that fails the test.
            java.lang.reflect.Field db = Backend.class.getDeclaredField("db");
            db.setAccessible(true);
            // Gson's getAsJsonArray returns the stored array itself, so changes to it change the
            // backend's data; PushTest adds a chat reply this way.
            return ((JsonObject) db.get(backend)).getAsJsonArray(kind);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

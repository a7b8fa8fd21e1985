/*
 * Both methods run on the WebView's background thread, so every callback is posted to the main
 * looper. handle classifies each finished request by substrings of its url and passes on its
 * status and the id it finds. showHTML checks a loaded page for the markers of an action that was
 * already done, for like and retweet tasks only.
 */
package media.talkative.mobify.utilities;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The "ajaxHandler" that the script injected into the Twitter intent page calls: handle() with
 * every finished request of the page, showHTML() with the page after each load. It tells the
 * callback, on the main thread, when the request of the task's action went through.
 */
public class WebActionBridge {

    public interface ActionCallback {
        void onCreated(boolean hasActionPassed, String shareId);

        void onRetweeted(boolean hasActionPassed, String shareId);

        void onLiked();

        void onUpdated(boolean finalStatus);
    }

    private final String taskType;
    private final ActionCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebActionBridge(String taskType, ActionCallback callback) {
        this.taskType = taskType;
        this.callback = callback;
    }

    @JavascriptInterface
    public void handle(int status, String url, String response) {
        if (url == null) {
            return;
        }
        // Any 2xx status counts as passed, e.g. 200 or 204; 403 or 0 does not.
        final boolean passed = status >= 200 && status < 300;
        final String id = idOf(response);
        // Created and retweeted are reported on failure too, with passed false. A like is reported
        // only when it passed.
        if (url.contains("CreateTweet") || url.contains("statuses/update")) {
            handler.post(() -> callback.onCreated(passed, id));
        } else if (url.contains("CreateRetweet") || url.contains("statuses/retweet")) {
            handler.post(() -> callback.onRetweeted(passed, id));
        } else if (passed && (url.contains("FavoriteTweet") || url.contains("favorites/create"))) {
            handler.post(callback::onLiked);
        }
    }

    /** A page that already shows the action as done (liked or retweeted before) ends the task. */
    @JavascriptInterface
    public void showHTML(String html) {
        if (html == null) {
            return;
        }
        // Only like and retweet tasks can end here; other task types never trigger onUpdated.
        final boolean done = ("like".equals(taskType) && html.contains("data-testid=\"unlike\""))
                || ("retweet".equals(taskType) && html.contains("data-testid=\"unretweet\""));
        if (done) {
            handler.post(() -> callback.onUpdated(true));
        }
    }

    /** The tweet id of a request's answer: its id_str, or rest_id deeper in a GraphQL answer. */
    private static String idOf(String response) {
        if (response == null) {
            return null;
        }
        try {
            // A body that is not JSON, a JSON array, or an id_str that is null each throws here.
            // All of them fall through to the text search below.
            JsonObject json = new JsonParser().parse(response).getAsJsonObject();
            if (json.has("id_str")) {
                return json.get("id_str").getAsString();
            }
        } catch (Exception ignored) {
        }
        int at = response.indexOf("\"rest_id\":\"");
        // 11 is the length of the searched text "rest_id":", so the id runs from just after it up
        // to the next quote; e.g. {"rest_id":"42"} gives 42.
        return at < 0 ? null : response.substring(at + 11, response.indexOf('"', at + 11));
    }
}

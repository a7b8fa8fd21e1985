/*
 * Runs YoutubePlayerActivity with a "watch" task and drives it through the YouTubePlayerBridge
 * interface that the player registers on its WebView. The tests call the bridge directly, first
 * ready and then state changes or errors. Playing keeps the screen open, and ENDED finishes it
 * with the watched task. A link that is not a YouTube link cancels at once, and so does the third
 * player error.
 */
package media.talkative.mobify.views.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.views.Screens;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A "watch" task in the YouTube player: the player's page calls the bridge as the video plays and ends. */
@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerTest {

    /**
     * Builds the player for a Task whose target url is the given link, passed under "TASK_KEY".
     */
    private static YoutubePlayerActivity play(String url) {
        Task task = new Task();
        task.setWololoTargetUrl(url);
        YoutubePlayerActivity activity = Robolectric.buildActivity(YoutubePlayerActivity.class, new Intent().putExtra("TASK_KEY", task)).setup().get();
        // The player loads its page when the host's connectivity broadcast (sticky on a device) reaches it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast, so the page load it starts has happened before the test
        // looks for the bridge.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theEndOfTheVideoReturnsTheWatchedTask() {
        YoutubePlayerActivity activity = play("https://www.youtube.com/watch?v=abcDEF12345");
        // The bridge is the JavaScript interface named "YouTubePlayerBridge" on the player's
        // WebView. Calling it acts as the page's script would.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(Screens.webView(activity.getWindow().getDecorView())).getJavascriptInterface("YouTubePlayerBridge");
        // API ready and player ready are sent before any state change, in that order.
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        bridge.sendStateChange("PLAYING");
        shadowOf(Looper.getMainLooper()).idle();
        // While the video plays the screen stays open.
        assertTrue(!activity.isFinishing());
        bridge.sendStateChange("ENDED");
        shadowOf(Looper.getMainLooper()).idle();

        // ENDED finishes the screen with RESULT_OK, video_watched set to true, and the same task,
        // url unchanged.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("video_watched", false));
        assertEquals("https://www.youtube.com/watch?v=abcDEF12345", ((Task) result.getSerializableExtra("TASK_KEY")).getWololoTargetUrl());
    }

    @Test
    public void aLinkThatIsNotYoutubeOrThreeErrorsCancel() {
        // A non-YouTube url finishes during set-up with RESULT_CANCELED.
        YoutubePlayerActivity other = play("https://example.org/video");
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());

        YoutubePlayerActivity activity = play("https://youtu.be/abcDEF12345");
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(Screens.webView(activity.getWindow().getDecorView())).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // The first two errors leave the screen open. The third one sets RESULT_CANCELED.
        for (int i = 0; i < 2; i++) {
            bridge.sendError("150");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!activity.isFinishing());
        }
        bridge.sendError("150");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}

/*
 * Robolectric tests of the detail screen for task 11, with a login made through Launcher before
 * each test. The group-action switch is checked two ways: against the server's own view of the
 * task and against the layout weight of the progress bar. The remind-later choice is checked
 * through the DelayedTask row it stores and a timeline search that then shows no items. The
 * preview dialog's WebView is checked for its URL and its Authorization header.
 */
package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.timeline.TimelineFragment;
import com.orm.SugarRecord;
import java.util.Calendar;
import media.talkative.mobify.R;
import media.talkative.mobify.models.DelayedTask;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailActivityTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    @Before
    public void start() throws Exception {
        Launcher.logIn();
    }

    /**
     * Asks the server directly for task 11 with the current token and reads whether this user has
     * joined. Any exception, including one from a null body, counts as not joined, so the waits
     * below simply try again.
     */
    private static boolean joined() {
        try {
            String token = Launcher.app().getLogin().getToken();
            return Launcher.app().getCenturionInterface().getTask(token, 11).execute().body().isMeCreateThunderclapWololo();
        } catch (Exception e) {
            return false;
        }
    }

    /** The share of the group action's goal that the screen shows as reached. */
    private static float shownProgress(TaskDetailActivity screen) {
        // The progress is drawn as the layout weight of a view inside a LinearLayout, so the
        // weight is the value shown: 10 once joined and 0 after leaving.
        return ((LinearLayout.LayoutParams) screen.findViewById(R.id.progress_thunderclap).getLayoutParams()).weight;
    }

    private static TaskDetailActivity open(long taskId) throws InterruptedException {
        TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent(Launcher.app(), TaskDetailActivity.class).putExtra("task_id", taskId)).setup().get();
        // This waitFor is Launcher's; a non-empty task title marks the task as loaded.
        waitFor(() -> ((TextView) screen.findViewById(R.id.task_title)).getText().length() > 0);
        return screen;
    }

    @Test
    public void theThunderclapSwitchJoinsAndLeavesTheGroupAction() throws Exception {
        // Opened over the main screen, whose timeline hears the same results.
        Launcher.main(new Intent());
        TaskDetailActivity screen = open(11);
        screen.findViewById(R.id.switch_thunderclap).performClick();
        // The screen leaves only from the state it has heard back, so it is waited for too.
        waitFor(() -> joined() && shownProgress(screen) == 10f);
        screen.findViewById(R.id.switch_thunderclap).performClick();
        // Leaving is checked the same way: the server reports not joined and the bar returns to
        // weight 0.
        waitFor(() -> !joined() && shownProgress(screen) == 0f);
    }

    @Test
    public void remindMeLaterStoresTheSlotAndTheTimelineLeavesTheTaskOut() throws Exception {
        TaskDetailActivity screen = open(11);
        shadowOf(screen).clickMenuItem(R.id.remind_later);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, DelayedTask.TOMORROW_MORNING, 0);
        // DelayedTask.TOMORROW_MORNING is used as the position clicked in the dialog's list. The
        // first stored DelayedTask is taken as the one just made.
        DelayedTask reminder = SugarRecord.listAll(DelayedTask.class).get(0);
        assertEquals(11L, (long) reminder.getTaskId());
        // Tomorrow morning is stored at hour 8 with its notification flag set, and the screen
        // finishes once the slot is chosen.
        assertEquals(8, reminder.getDateTime().get(Calendar.HOUR_OF_DAY));
        assertTrue(reminder.getNotification() && screen.isFinishing());

        // Once a new main screen's feed has loaded, searching for "share the cleanup" must show
        // the empty view.
        MainActivity main = Launcher.main(new Intent());
        Launcher.waitForFeed(main);
        ((TimelineFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setSearchWord("share the cleanup");
        waitFor(() -> main.findViewById(R.id.view_no_items).getVisibility() == View.VISIBLE);
    }

    @Test
    public void thePreviewLoadsTheTasksPreviewPageWithTheSession() throws Exception {
        TaskDetailActivity screen = open(11);
        screen.findViewById(R.id.task_preview).performClick();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_content);
        // The expected URL is the centurion_url string directly followed by v1/tasks/11/preview/,
        // so that string must end in a slash for the two to match.
        assertEquals(screen.getString(R.string.centurion_url) + "v1/tasks/11/preview/", shadowOf(page).getLastLoadedUrl());
        // The page is loaded with the stored session token as its Authorization header.
        assertEquals(Launcher.app().getLogin().getToken(), shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));
    }
}

/*
 * Exercises the achievements and ranking screens against a Backend started before each test and
 * stopped after it, so each test gets its own server. Each test logs in through More, builds a
 * screen with Robolectric and then polls with loaded until the RecyclerView in the container has
 * an adapter and enough laid-out rows. It then checks the texts shown; the claim tests also read
 * the contacts the backend recorded. aprilRewards opens ranking 52 on its rewards tab, and claimOf
 * finds a winner's claim button through the name text in the same row.
 */
package media.talkative.mobify.views.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import media.talkative.mobify.R;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.views.achievement.AchievementsActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scores and achievements: the opened and closed rankings, one ranking's scores and rewards, claiming a reward. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    /**
     * Kept so stop() can shut it down and so tests can read its stored records through More.db.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = Screens.start();
        More.logIn();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Takes the container's first child as the list, then measures it with an unspecified size (0)
     * and lays it out at 1000 by 4000 pixels by hand. The tall bounds leave room for several rows
     * to be attached, which is what getChildCount and getChildAt below depend on.
     */
    private static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    /**
     * The list is looked up again on every poll and once more on return. A list swapped into the
     * container, for example after a tab change, is therefore the one counted and returned. rows
     * is a minimum: more attached children also pass.
     */
    private static RecyclerView loaded(android.app.Activity activity, int rows) throws InterruptedException {
        Screens.waitFor(() -> {
            RecyclerView list = list(activity);
            return list.getAdapter() != null && list.getChildCount() >= rows;
        });
        return list(activity);
    }

    @Test
    public void anOpenedRankingShowsItsScores() throws Exception {
        AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        RecyclerView opened = loaded(achievements, 1);
        assertTrue(More.shows(opened, "May ranking"));
        // The partial-score button opens RankingActivity; tab_initial_param 0 in the captured
        // intent means its first tab.
        opened.getChildAt(0).findViewById(R.id.btn_partial_score).performClick();
        Intent intent = Screens.started(RankingActivity.class);
        assertEquals(0, intent.getIntExtra("tab_initial_param", -1));

        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
        // At least three rows must attach before the names and the ordinal first place "1º" are
        // looked for.
        RecyclerView scores = loaded(ranking, 3);
        assertTrue(More.shows(scores, "Ana Souza"));
        assertTrue(More.shows(scores, "Bruno Lima"));
        assertTrue(More.shows(scores, "1º"));
    }

    @Test
    public void aWonRewardIsClaimedFromTheClosedRankings() throws Exception {
        AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
        // The opened tab loads first, so the switch below starts from a finished list.
        loaded(achievements, 1);
        ((TabLayout) achievements.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling the main looper runs the queued tab switch before loaded looks for the closed
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView closed = loaded(achievements, 1);
        assertTrue(More.shows(closed, "April ranking"));
        View row = closed.getChildAt(0);
        // The first closed ranking's row must show its won-reward block before the claim button in
        // it is pressed.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_won_reward).getVisibility());
        row.findViewById(R.id.btn_take_reward).performClick();

        // Success is detected by the generic success text appearing anywhere in the activity's
        // window.
        Screens.waitFor(() -> More.shows(achievements.getWindow().getDecorView(), achievements.getString(R.string.generic_success)));
        // The claim arrives as a contact record. The backend copies the request's form fields,
        // here a description naming the ranking and the reward, and takes the organization from
        // the request path. It stores the organization as the number 1, read back here as text.
        JsonObject contact = More.db(backend, "contacts").get(0).getAsJsonObject();
        assertEquals("I want to claim my reward in ranking April ranking: Cap.", contact.get("description").getAsString());
        assertEquals("1", contact.get("organization").getAsString());
    }

    /** The rewards tab of the closed April ranking, opened from the header strip's stored ranking. */
    private static RankingActivity aprilRewards() {
        app.api.sync.RankingManager.getInstance().refreshRankingAccounts();
        Intent intent = new Intent().putExtra("ranking_id", 52L).putExtra("tab_initial_param", 1);
        return Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
    }

    /** The claim button of the named winner's row in the rewards tab. */
    private static View claimOf(View root, String name) {
        // Depth-first search for a TextView whose text equals name. contentEquals compares
        // characters, so a styled CharSequence still matches. The button is looked up among the
        // descendants of that TextView's parent, so the name and the button must share a parent. A
        // matching name without such a button gives null there, and the search goes on with the
        // next children.
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText())) {
            return ((View) root.getParent()).findViewById(R.id.btn_take_reward);
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = claimOf(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        // Null when no matching name with a claim button sits anywhere under root.
        return null;
    }

    @Test
    public void theRewardsTabListsTheWinnersAndTheRules() throws Exception {
        RankingActivity ranking = aprilRewards();
        RecyclerView rewards = loaded(ranking, 3);
        assertTrue(More.shows(rewards, "Cap"));
        assertTrue(More.shows(rewards, "Ana Souza"));
        assertTrue(More.shows(rewards, "Bruno Lima"));

        // The third row's regulation button opens the rules dialog; idling runs the fragment
        // transaction so the dialog exists before it is looked up.
        rewards.getChildAt(2).findViewById(R.id.btn_regulation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a child fragment of the fragment in the container, found by its tag,
        // regulation.
        DialogFragment rules = (DialogFragment) ranking.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().findFragmentByTag("regulation");
        WebView page = Screens.webView(rules.getDialog().getWindow().getDecorView());
        // The rules arrive as HTML through loadDataWithBaseURL; the shadow keeps the data of the
        // last such call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<p>Top two win a cap</p>"));
    }

    @Test
    public void onlyTheUsersOwnWinningRowOffersTheClaim() throws Exception {
        RankingActivity ranking = aprilRewards();
        RecyclerView rewards = loaded(ranking, 3);
        // Both are listed among the winners, yet Bruno Lima's row hides its claim button, while
        // Ana Souza's shows the claim label.
        assertEquals(View.GONE, claimOf(rewards, "Bruno Lima").getVisibility());
        assertTrue(More.shows(claimOf(rewards, "Ana Souza"), ranking.getString(R.string.claim)));
    }

    @Test
    public void aClaimFromTheRewardsTabIsAnsweredOnTheRankingScreen() throws Exception {
        RankingActivity ranking = aprilRewards();
        claimOf(loaded(ranking, 3), "Ana Souza").performClick();
        Screens.waitFor(() -> More.shows(ranking.getWindow().getDecorView(), ranking.getString(R.string.generic_success)));
        // Exactly one contact record means the click sent a single claim request.
        assertEquals(1, More.db(backend, "contacts").size());
    }

    @Test
    public void anUnknownRankingClosesTheScreen() throws Exception {
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, new Intent().putExtra("ranking_id", 99L)).setup().get();
        // For an id the backend does not hold, the screen must finish on its own instead of
        // staying open empty.
        Screens.waitFor(ranking::isFinishing);
    }
}

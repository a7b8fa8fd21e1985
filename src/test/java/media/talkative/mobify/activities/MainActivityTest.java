package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Launcher.timeline;
import static media.talkative.mobify.activities.Launcher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import app.timeline.TimelineFragment;
import app.ui.navigation.NavigationItem;
import app.ui.navigation.NavigationFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import media.talkative.mobify.R;
import media.talkative.mobify.models.AccountAlert;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.utilities.NavigationMenu;
import media.talkative.mobify.utilities.WebActionBridge;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.achievement.AchievementsActivity;
import media.talkative.mobify.views.download.DownloadActivity;
import media.talkative.mobify.views.publications.PublicationsFragment;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();
    private String token;

    @Before
    public void start() throws Exception {
        Launcher.logIn();
        token = Launcher.app().getLogin().getToken();
    }

    private Task task(long id) throws Exception {
        return Launcher.app().getCenturionInterface().getTask(token, id).execute().body();
    }

    private boolean done(long id) {
        try {
            return task(id).isMeCreateWololo();
        } catch (Exception e) {
            return false;
        }
    }

    private long points() throws Exception {
        return Launcher.app().getCenturionInterface().getAccount(token).execute().body().getPoints();
    }

    @Test
    public void theTimelineShowsTheFeedPageByPageAndFiltersItByTagAndSearch() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        // A first page of four, then the loading row, which brings the second page (the rumor).
        waitFor(() -> timeline(main).getAdapter() != null && timeline(main).getAdapter().getItemCount() == 5);
        waitFor(() -> timeline(main).getAdapter().getItemViewType(4) == 0x40);

        TimelineFragment fragment = (TimelineFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.setSearchWord("#volunteers");
        waitFor(() -> timeline(main).getAdapter().getItemCount() == 1 && timeline(main).getAdapter().getItemViewType(0) == 0x20);
        fragment.setSearchWord("nothing is called this");
        waitFor(() -> main.findViewById(R.id.view_no_items).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedTaskPushOffersARetryThatReloadsTheTaskAndOpensItsDetail() throws Exception {
        Bundle push = new Bundle();
        push.putLong("organization_id", 1);
        push.putLong("task_failed_id", 11);
        push.putString("task_status", "active");
        push.putString("task_channel", "facebook");
        push.putString("task_type", "share");
        push.putString("task_title", "Share the cleanup day");
        MainActivity main = Launcher.main(new Intent().putExtras(push));
        // The spinner of the tasks' reload shows over the result dialog.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btn_ok) != null).findFirst().get();
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent detail = Screens.awaitStarted(TaskDetailActivity.class);
        assertEquals(11L, detail.getLongExtra("task_id", 0));
        TaskDetailActivity screen = Robolectric.buildActivity(TaskDetailActivity.class, detail).setup().get();
        waitFor(() -> "Share the cleanup day".contentEquals(((TextView) screen.findViewById(R.id.task_title)).getText()));
    }

    @Test
    public void anAnswerIsSentCreditedAndTheFeedShowsTheTaskDone() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        waitFor(() -> timeline(main).getAdapter() != null && timeline(main).getAdapter().getItemCount() > 0);

        main.sendMessageAnswer(task(12), Collections.singletonMap("answer", "About forty"));
        waitFor(() -> {
            try {
                return task(12).isMeCreateWololo();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(140L, points());
        // The credit reloads the feed, where the task's card now shows it done.
        waitFor(() -> {
            View card = timeline(main).getLayoutManager().findViewByPosition(1);
            return card != null && card.findViewById(R.id.layout_done).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void aTwitterLikeIsCreditedWhenThePageReportsItsRequest() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        Task like = task(11);
        like.setType("like");
        like.setmObjectId("99");
        main.twitterLike(like);
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.wv_content);
        WebActionBridge bridge = (WebActionBridge) shadowOf(page).getJavascriptInterface("ajaxHandler");
        bridge.handle(200, "https://twitter.com/i/api/graphql/x/FavoriteTweet", "{}");
        waitFor(() -> {
            try {
                return task(11).isMeCreateWololo();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(150L, points());
    }

    @Test
    public void answersTheBackendRefusesOrThatAreEmptyCreditNothing() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        main.linkedinTask(task(14));
        main.sendMessageAnswer(task(12), Collections.singletonMap("answer", ""));
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(task(14).isMeCreateWololo());
        assertFalse(task(12).isMeCreateWololo());
        assertEquals(120L, points());
    }

    @Test
    public void theOrganizationsAlertsAreShownOnceOnTheMainScreen() throws Exception {
        Launcher.main(new Intent());
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && More.shows(d.getWindow().getDecorView(), "Welcome") && More.shows(d.getWindow().getDecorView(), "Thanks for joining Green Street")));
        assertTrue(com.orm.SugarRecord.listAll(AccountAlert.class).get(0).getDisplayed());
    }

    @Test
    public void theMoreTabShowsTheMenuWhoseItemsOpenTheirSections() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        // The first two menu items with a page of their own are tabs: publications, then rumors.
        main.findViewById(R.id.navigation_item2).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PublicationsFragment);
        menuItem(main, R.string.scores_and_achievements).performClick();
        assertNotNull(Screens.started(AchievementsActivity.class));
    }

    /** The More tab's menu item of the given title. */
    private static View menuItem(MainActivity main, int title) {
        main.findViewById(R.id.navigation_more).performClick();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NavigationFragment);
        RecyclerView menu = main.findViewById(R.id.rv_navigation);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        menu.layout(0, 0, 1080, 4000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.txt_navigation);
            if (text != null && main.getString(title).contentEquals(text.getText())) {
                return menu.getChildAt(i).findViewById(R.id.layout_navigation);
            }
        }
        throw new AssertionError("no menu item " + main.getString(title));
    }

    @Test
    public void theMoreMenuOffersTheDownloadsThatTheOrganizationsSettingsTurnOn() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        menuItem(main, R.string.downloads).performClick();
        assertNotNull(Screens.started(DownloadActivity.class));
    }

    /** Bruno's session: his organizations hold the review and profile tasks. */
    private MainActivity mainAsBruno() throws Exception {
        Screens.logIn("bruno@example.org", "bruno12345");
        token = Launcher.app().getLogin().getToken();
        return Launcher.main(new Intent());
    }

    /** The feed searched down to the one card of the given title, once its view {@code inflated} is there. */
    private static View card(MainActivity main, String title, int inflated) throws Exception {
        Launcher.waitForFeed(main);
        ((TimelineFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).setSearchWord(title);
        waitFor(() -> timeline(main).getAdapter().getItemCount() == 1 && timeline(main).getChildCount() == 1
                && title.contentEquals(((TextView) timeline(main).getChildAt(0).findViewById(R.id.task_title)).getText())
                && timeline(main).getChildAt(0).findViewById(inflated) != null);
        return timeline(main).getChildAt(0);
    }

    @Test
    public void aLikedReviewCardThanksAndItsRateNowOpensThePlayStore() throws Exception {
        MainActivity main = mainAsBruno();
        card(main, "Rate the app", R.id.image_like);
        timeline(main).findViewById(R.id.image_like).performClick();
        waitFor(() -> done(15));
        // The account's sync comes after the credit; the thank-you stays through it.
        for (int i = 0; i < 20; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View rateNow = timeline(main).findViewById(R.id.btn_review);
        assertTrue(rateNow.isShown());
        rateNow.performClick();
        assertNotNull(media.talkative.mobify.views.Screens.started(next -> "market".equals(next.getScheme())));
    }

    @Test
    public void aDislikedReviewCardSendsTheCheckedFeedbackWhereTheUserChooses() throws Exception {
        MainActivity main = mainAsBruno();
        card(main, "Rate the app", R.id.image_dislike);
        timeline(main).findViewById(R.id.image_dislike).performClick();
        waitFor(() -> done(15) && timeline(main).findViewById(R.id.btn_send) != null && timeline(main).findViewById(R.id.btn_send).isShown());
        ViewGroup first = timeline(main).findViewById(R.id.check_option1);
        ViewGroup third = timeline(main).findViewById(R.id.check_option3);
        first.performClick();
        third.performClick();
        timeline(main).findViewById(R.id.btn_send).performClick();
        Intent chooser = media.talkative.mobify.views.Screens.started(next -> Intent.ACTION_CHOOSER.equals(next.getAction()));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(((TextView) first.getChildAt(1)).getText() + "\n" + ((TextView) third.getChildAt(1)).getText() + "\n", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aTapExpandsATaskCardWithTheBaseStyle() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        View card = card(main, "How many trees?", R.id.expanded_view);
        card.findViewById(R.id.card_container).performClick();
        waitFor(() -> card.findViewById(R.id.expanded_view).isShown());
    }

    /** Opens the profile task's card (a tap expands it) once it shows its own section and hides the others. */
    private static View expanded(MainActivity main, String title, int section) throws Exception {
        View card = card(main, title, section);
        card.findViewById(R.id.card_container).performClick();
        waitFor(() -> card.findViewById(section).isShown() && !card.findViewById(R.id.radio_female).isShown());
        return card;
    }

    /** Saves the profile task's card and waits for the feed to show it done (the reload after the account's sync). */
    private void save(MainActivity main, View card) throws Exception {
        assertTrue(card.findViewById(R.id.btn_perform_task).isEnabled());
        card.findViewById(R.id.btn_perform_task).performClick();
        waitFor(() -> timeline(main).getChildCount() == 1 && timeline(main).getChildAt(0).findViewById(R.id.layout_done).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theProfileTasksAreDoneFromTheirCardsAndCredited() throws Exception {
        MainActivity main = mainAsBruno();
        View cpf = expanded(main, "Your CPF", R.id.txt_cpf);
        ((TextView) cpf.findViewById(R.id.txt_cpf)).setText("12345678901");
        save(main, cpf);

        View avatar = expanded(main, "Your photo", R.id.photo_holder);
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        avatar.findViewById(R.id.photo_holder).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)));
        save(main, avatar);

        save(main, expanded(main, "Stay tuned", R.id.btn_perform_task));
        assertTrue(done(16) && done(17) && done(18));
        assertEquals(125L, points());
    }

    @Test
    public void theTabsAndTheMoreMenuShowEveryItemWithPublicationsAndRumorsAsTabs() throws Exception {
        MainActivity main = Launcher.main(new Intent());
        List<String> shown = new ArrayList<>();
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.navigation)).getMenu();
        for (int i = 1; i < tabs.size() - 1; i++) {
            shown.add(tabs.getItem(i).getTitle().toString());
        }
        main.findViewById(R.id.navigation_more).performClick();
        RecyclerView menu = main.findViewById(R.id.rv_navigation);
        for (int i = 1; i < menu.getAdapter().getItemCount() - 1; i++) {
            shown.add(((TextView) media.talkative.mobify.views.Screens.row(menu, i).findViewById(R.id.txt_navigation)).getText().toString());
        }
        List<String> given = new ArrayList<>();
        for (NavigationItem item : NavigationMenu.Companion.getNavigationItems()) {
            given.add(item.getTitle());
        }
        assertEquals(given, shown);
        assertEquals(main.getString(R.string.publications), shown.get(0));
        assertEquals(main.getString(R.string.rumors), shown.get(1));

        main.findViewById(R.id.navigation_item3).performClick();
        RecyclerView rumors = main.findViewById(R.id.rumorsRecyclerView);
        waitFor(() -> rumors.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aTokenTheServerRefusesEndsTheSessionAndReturnsToTheLauncher() throws Exception {
        media.talkative.mobify.models.Login login = Launcher.app().getLogin();
        login.setToken("expired");
        login.save();
        Launcher.main(new Intent());
        Screens.awaitStarted(LoginRegisterActivity.class);
        assertNull(Launcher.app().getLogin(false));
    }
}

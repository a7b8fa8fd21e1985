/*
 * Hosts two tabs, opened and closed rankings, and swaps the matching fragment into the container
 * each time a tab is selected. The fragments report back through the two listener interfaces.
 * Their loading events drive the base toolbar's spinner. Their row actions start RankingActivity
 * or OrgAchievementsActivity with the chosen RankingPlaces as the ranking_place_param extra, or
 * send a reward claim. A ClaimAnswers instance is registered with the shared EventDispatcher in
 * onCreate and removed in onDestroy.
 */
package media.talkative.mobify.views.achievement;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseToolbarActivity;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;
import media.talkative.mobify.views.ranking.ClaimAnswers;
import media.talkative.mobify.views.ranking.RankingActivity;

import app.events.EventDispatcher;
import app.api.sync.RewardContactSender;

public class AchievementsActivity extends BaseToolbarActivity
        implements OpenedRankingFragment.OpenedRankingListener,
        ClosedRankingFragment.ClosedRankingListener,
        TabLayout.OnTabSelectedListener {

    private androidx.fragment.app.Fragment currentFragment;
    /**
     * Built with this activity and kept registered as a profile listener for the activity's
     * lifetime; see onCreate and onDestroy.
     */
    private final ClaimAnswers claimAnswers = new ClaimAnswers(this);
    /**
     * These positions are used both to insert the tabs and, in showTabFragment, to map a selected
     * position back to its fragment, so the two uses must stay in step.
     */
    private static int openedTabIndex = 0;
    private static int closedTabIndex = 1;
    private void setupTabs(){
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Clearing first keeps a repeated call from adding a second pair of tabs.
        tabLayout.removeAllTabs();
        TabLayout.Tab opened = tabLayout.newTab();
        opened.setText(getString(R.string.rankings_opened));

        TabLayout.Tab closed = tabLayout.newTab();
        closed.setText(getString(R.string.rankings_closed));

        tabLayout.addTab(opened, openedTabIndex);
        tabLayout.addTab(closed, closedTabIndex);

        // Registered only after both tabs exist, so selection changes made while adding them do
        // not reach onTabSelected; the explicit call below shows the fragment for whichever tab
        // ends up selected.
        tabLayout.addOnTabSelectedListener(this);
        showTabFragment(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onLoadingCompleted() {
        hideLoadingSpinner();
    }

    @Override
    public void onLoadingStarted() {
        showLoadingSpinner();
    }

    @Override
    public void openOrgAchievements(RankingPlaces rankingPlaces) {
        Intent intentBadge = new Intent(this, OrgAchievementsActivity.class);
        intentBadge.putExtra("ranking_place_param", rankingPlaces);
        startActivity(intentBadge);
    }

    @Override
    public void openClosedRanking(RankingPlaces rankingPlaces) {
        Intent intent = new Intent(this, RankingActivity.class);
        intent.putExtra("ranking_place_param", rankingPlaces);
        // Same extras as onClosedRankingSelected. The value 1 equals this activity's
        // closedTabIndex, while the opened variants pass 0, equal to openedTabIndex.
        intent.putExtra("tab_initial_param", 1);
        startActivity(intent);
    }

    @Override
    public void openOpenedRanking(RankingPlaces rankingPlaces) {
        Intent intent = new Intent(this, RankingActivity.class);
        intent.putExtra("ranking_place_param", rankingPlaces);
        intent.putExtra("tab_initial_param", 0);
        startActivity(intent);
    }

    protected void initData() {
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the up arrow is
        // enabled only when one exists.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setHasTabs(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        // Runs after setContentView so the layout's views exist, including the tab bar looked up
        // in setupTabs.
        initData();
        setupTabs();

        EventDispatcher.getInstance().addProfileListener(claimAnswers);
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate, so the dispatcher stops holding this activity's
        // ClaimAnswers once the activity is gone.
        EventDispatcher.getInstance().removeProfileListener(claimAnswers);
        super.onDestroy();
    }

    @Override
    public void claimReward(Ranking ranking, Reward reward) {
        // Reward claims from the closed-ranking rows end here and are handed to the shared
        // RewardContactSender.
        RewardContactSender.getInstance().sendRewardContact(ranking, reward);
    }

    @Override
    public void onOpenedRankingSelected(RankingPlaces rankingPlaces) {
        Intent intent = new Intent(this, RankingActivity.class);
        intent.putExtra("ranking_place_param", rankingPlaces);
        intent.putExtra("tab_initial_param", 0);
        startActivity(intent);
    }

    @Override
    public void onClosedRankingSelected(RankingPlaces rankingPlaces) {
        Intent intent = new Intent(this, RankingActivity.class);
        intent.putExtra("ranking_place_param", rankingPlaces);
        intent.putExtra("tab_initial_param", 1);
        startActivity(intent);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTabFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void showTabFragment(int position) {
        // Each selection builds a fresh fragment, so switching back to a tab recreates its
        // fragment rather than reusing the earlier one.
        if (position == openedTabIndex) {
            currentFragment = OpenedRankingFragment.newInstance();
        } else if (position == closedTabIndex) {
            currentFragment = ClosedRankingFragment.newInstance();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment sits in the container, so only one tab's fragment is
        // attached at a time.
        transaction.replace(R.id.container, currentFragment);
        transaction.commit();
    }
}

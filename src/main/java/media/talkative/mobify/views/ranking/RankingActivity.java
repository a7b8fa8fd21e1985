/*
 * Works out which ranking to show, builds its RankingPlaces, and then adds the scores and rewards
 * tabs, whose fragments replace one another in a single container. The ranking comes from the
 * serialized extra if present, otherwise from the stored ranking with the given id, and otherwise
 * from a background refresh of the account's rankings followed by the same lookup. The
 * achievements tabs also use placesOf to build their list items from stored rankings,
 * organizations, ranking accounts and badges. The claim listener stays registered from onCreate
 * until onDestroy.
 */
package media.talkative.mobify.views.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.sync.RankingManager;
import app.api.sync.SettingsUpdater;
import app.events.EventDispatcher;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseRankingCollapsingActivity;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.RankingPlaces;

/**
 * One ranking: its scores and its rewards as two tabs, from a RankingPlaces extra or, from the
 * header strip and from a push, a ranking's id (fetched with the account's rankings when not stored).
 */
public class RankingActivity extends BaseRankingCollapsingActivity implements TabLayout.OnTabSelectedListener {

    private RankingPlaces rankingPlaces;
    /**
     * Holds the extras for onPostResume when the background load finished after the activity's
     * state was saved.
     */
    private Bundle pendingExtras;
    private final ClaimAnswers claimAnswers = new ClaimAnswers(this);

    /** The organization, account and badges of a stored ranking; null when the account has none. */
    public static RankingPlaces placesOf(Ranking ranking) {
        // Only the first ranking account found is used.
        List<RankingAccount> accounts = SugarRecord.find(RankingAccount.class, "m_ranking = ?", String.valueOf(ranking.getId()));
        Organization organization = SugarRecord.findById(Organization.class, ranking.getOrganization());
        // Without a stored account or organization nothing is built, and callers either drop the
        // ranking or reject it.
        if (accounts.isEmpty() || organization == null) {
            return null;
        }
        RankingPlaces places = new RankingPlaces();
        places.setOrganization(organization);
        places.setRanking(ranking);
        places.setRankingAccount(accounts.get(0));
        // A null account list leaves the places list empty instead of failing.
        if (accounts.get(0).getAccounts() != null) {
            places.getPlaces().addAll(accounts.get(0).getAccounts());
        }
        List<Badge> badges = SugarRecord.find(Badge.class, "m_organization = ?", String.valueOf(organization.getId()));
        Map<String, List<Badge>> badgesMap = new HashMap<>();
        for (Badge badge : badges) {
            if (badge.getBadgeType() != null && badge.getBadgeType().getBadge() != null) {
                String[] tokens = badge.getBadgeType().getBadge().split("-");
                if (tokens.length > 0) {
                    // The group key is the middle token when the name has three or more parts, and
                    // the first token otherwise: "a-b-c" groups under b, while "a-b" and "a" group
                    // under a. A name made only of dashes splits into no tokens and stays out of
                    // the map, though it remains in the full badges list.
                    String key = tokens.length > 2 ? tokens[1] : tokens[0];
                    if (!badgesMap.containsKey(key)) {
                        badgesMap.put(key, new ArrayList<Badge>());
                    }
                    badgesMap.get(key).add(badge);
                }
            }
        }
        places.setBadges(badges);
        places.setBadgesMap(badgesMap);
        return places;
    }

    /**
     * Null until show has resolved the ranking.
     */
    public RankingPlaces getRankingPlaces() {
        return rankingPlaces;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A claim from the rewards tab reports here, as it does to AchievementsActivity.
        EventDispatcher.getInstance().addProfileListener(claimAnswers);
        // Missing extras become an empty bundle, so every lookup below falls back to its default
        // value.
        final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The notification is acknowledged on each creation that comes from a notification
        // carrying an id, including a re-creation from the same intent.
        if (extras.getBoolean("from_notification", false) && extras.containsKey("notification_id")) {
            SettingsUpdater.getInstance().acknowledgeNotification(extras.getLong("notification_id"));
        }
        if (extras.containsKey("ranking_place_param")) {
            rankingPlaces = (RankingPlaces) extras.getSerializable("ranking_place_param");
            show(extras);
        } else if (SugarRecord.findById(Ranking.class, extras.getLong("ranking_id")) != null) {
            show(extras);
        } else {
            // Not stored yet (a push for a new ranking): the account's rankings are fetched first.
            showLoadingSpinner();
            new Thread(() -> {
                RankingManager.getInstance().refreshRankingAccounts();
                new Handler(Looper.getMainLooper()).post(() -> {
                    hideLoadingSpinner();
                    // Nothing is shown once the activity is destroyed.
                    if (!isDestroyed()) {
                        // Committing fragments after the state is saved throws
                        // IllegalStateException, so the extras wait for onPostResume instead.
                        if (getSupportFragmentManager().isStateSaved()) {
                            pendingExtras = extras;
                        } else {
                            show(extras);
                        }
                    }
                });
            }).start();
        }
    }

    private void show(Bundle extras) {
        // Only the id path reaches this lookup; a serialized extra is used as given.
        if (rankingPlaces == null) {
            Ranking ranking = SugarRecord.findById(Ranking.class, extras.getLong("ranking_id"));
            rankingPlaces = ranking != null ? placesOf(ranking) : null;
        }
        // Reached when the id matches no stored ranking even after the refresh, or when that
        // ranking has no account or organization; the screen then closes with an error.
        if (rankingPlaces == null) {
            showError(getString(R.string.generic_error));
            finish();
            return;
        }

        loadRankingData(rankingPlaces, rankingPlaces.getOrganization(), rankingPlaces.getBadges());
        setToolbarTitle(rankingPlaces.getRanking().getTitle());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Adding the first tab selects it before the listener is attached, so no tab callback
        // fires here.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ranking_scores));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ranking_rewards));
        tabLayout.addOnTabSelectedListener(this);
        int initialTab = extras.getInt("tab_initial_param", 0);
        // Tab 0 is already selected, and select() on it would not call onTabSelected, so its
        // fragment is shown directly. E.g. tab_initial_param 1 goes through select() and
        // onTabSelected to the rewards tab.
        if (initialTab == tabLayout.getSelectedTabPosition()) {
            showTab(initialTab);
        } else {
            // getTabAt returns null for any position other than 0 or 1, and select then throws, so
            // the initial tab must be 0 or 1.
            tabLayout.getTabAt(initialTab).select();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingExtras != null) {
            Bundle extras = pendingExtras;
            // Cleared before show, so the stored extras are used at most once.
            pendingExtras = null;
            show(extras);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering releases the listener, which holds a reference to this activity.
        EventDispatcher.getInstance().removeProfileListener(claimAnswers);
        super.onDestroy();
    }

    private void showTab(int position) {
        // Any position other than 1 shows the scores.
        Fragment fragment = position == 1 ? new RankingRewards() : new RankingScores();
        // replace removes the previous tab's fragment from the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}

/*
 * Shows an organization's badges in a vertical list, grouped into lists keyed by a type string,
 * beneath a ranking header that the base class fills from loadRankingData. onCreate reads one of
 * two extras. A RankingPlaces extra supplies its organization, badges and prebuilt badge map. An
 * Organization extra supplies badges that are grouped here. bindViews and initData then run in
 * that order, since initData uses the recycler that bindViews finds.
 */
package media.talkative.mobify.views.achievement;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseRankingCollapsingActivity;
import media.talkative.mobify.models.Badge;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.RankingPlaces;

public class OrgAchievementsActivity extends BaseRankingCollapsingActivity {
    private RecyclerView badgeRecycler;
    private Organization organization;
    private List<Badge> badges;
    private RankingPlaces rankingPlaces;
    private Map<String, List<Badge>> badgesByType;

    /**
     * Keys each badge by a token of its badge name split on hyphens: the second token when there
     * are more than two, otherwise the first. E.g. "gold-streak-3", "streak-3" and "streak" all go
     * under "streak". A name made only of hyphens splits to no tokens and is skipped, as are
     * badges with no type or name. The result is a HashMap, so key order is not kept.
     */
    private Map<String, List<Badge>> groupBadgesByType(Organization organization) {
        Map<String, List<Badge>> badgesByType = new HashMap<>();
        for (Badge badge : organization.getBadges()) {
            if (badge.getBadgeType() == null || badge.getBadgeType().getBadge() == null) {
                continue;
            }
            String[] tokens = badge.getBadgeType().getBadge().split("-");
            String badgeType;
            if (tokens.length > 0) {
                if (tokens.length > 2) {
                    badgeType = tokens[1];
                } else {
                    badgeType = tokens[0];
                }
            } else {
                continue;
            }
            List<Badge> badgesList = badgesByType.get(badgeType);
            if (badgesList == null) {
                badgesList = new ArrayList<>();
                badgesByType.put(badgeType, badgesList);
            }
            badgesList.add(badge);
        }
        return badgesByType;
    }

    protected void bindViews() {
        badgeRecycler = (RecyclerView) findViewById(R.id.list);
    }

    public void initData() {
        loadRankingData(rankingPlaces, organization, badges);
        disableBadgesClick();
        badgeRecycler.setLayoutManager(new LinearLayoutManager(this));
        badgeRecycler.setAdapter(new AchievementAdapter(this, badgesByType));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgachievements);
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (getIntent().hasExtra("ranking_place_param")){
            rankingPlaces = (RankingPlaces) getIntent().getSerializableExtra("ranking_place_param");
            organization = rankingPlaces.getOrganization();
            badges = rankingPlaces.getBadges();
            badgesByType = rankingPlaces.getBadgesMap();
        } else {
            // Without a RankingPlaces extra there is no ranking, so loadRankingData later receives
            // null for it, and the Organization extra is expected instead.
            rankingPlaces = null;
            organization = (Organization) getIntent().getSerializableExtra("organization_param");
            badges = organization.getBadges();
            badgesByType = groupBadgesByType(organization);
        }
        bindViews();
        initData();
    }
}

/*
 * Bundles a ranking, its organization, one account's ranking entry, the list of places and badges
 * into a single serializable value, with no storage of its own. compareTo orders these bundles:
 * those with a ranking come before those without, and within each group they sort by organization
 * name, ignoring case.
 */
package media.talkative.mobify.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RankingPlaces implements Serializable, Comparable<RankingPlaces> {

    private List<Badge> mBadges;
    private Map<String, List<Badge>> mBadgesMap;
    private Organization mOrganization;
    /**
     * Starts as an empty list, so getPlaces does not return null unless setPlaces stored null.
     */
    private List<OtherRankingAccount> mPlaces = new ArrayList<>();
    private Ranking mRanking;
    private RankingAccount mRankingAccount;

    public List<Badge> getBadges() {
        return mBadges;
    }

    public Map<String, List<Badge>> getBadgesMap() {
        return mBadgesMap;
    }

    public Organization getOrganization() {
        return mOrganization;
    }

    public List<OtherRankingAccount> getPlaces() {
        return mPlaces;
    }

    public Ranking getRanking() {
        return mRanking;
    }

    public RankingAccount getRankingAccount() {
        return mRankingAccount;
    }

    public void setBadges(List<Badge> mBadges) {
        this.mBadges = mBadges;
    }

    public void setBadgesMap(Map<String, List<Badge>> mBadgesMap) {
        this.mBadgesMap = mBadgesMap;
    }

    public void setOrganization(Organization mOrganization) {
        this.mOrganization = mOrganization;
    }

    public void setPlaces(List<OtherRankingAccount> mPlaces) {
        this.mPlaces = mPlaces;
    }

    public void setRanking(Ranking mRanking) {
        this.mRanking = mRanking;
    }

    public void setRankingAccount(RankingAccount mRankingAccount) {
        this.mRankingAccount = mRankingAccount;
    }

    @Override
    public int compareTo(RankingPlaces other) {
        // Keeps the value 0 whenever the try block throws, including when other is null.
        int result = 0;
        try {
            if (this.getRanking() != null) {
                if (other.getRanking() != null) {
                    // Both have a ranking, so the organization names are compared lowercased in
                    // the default locale. Example: "beta" against "Alpha" compares "beta" with
                    // "alpha" and gives a positive value, so Alpha sorts first.
                    result = this.getOrganization().getName().toLowerCase().compareTo(other.getOrganization().getName().toLowerCase());
                } else {
                    // -1 puts a bundle that has a ranking ahead of one that has none. The 1 in the
                    // mirror branch keeps the two directions consistent.
                    result = -1;
                }
            } else {
                if (other.getRanking() != null) {
                    result = 1;
                } else {
                    // Neither has a ranking, so they fall back to the same name comparison.
                    result = this.getOrganization().getName().toLowerCase().compareTo(other.getOrganization().getName().toLowerCase());
                }
            }
        } catch (Exception e) {
            // missing organization or name: treat as equal
        }

        return result;
    }
}

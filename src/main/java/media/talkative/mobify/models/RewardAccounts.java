/*
 * Pairs a Reward with a list of OtherRankingAccount entries and orders such pairs by their reward.
 * In compareTo, non-"points" rewards sort before "points" ones. "points" rewards sort by
 * descending points. The rest sort by ascending first position, with "unique" placed first on a
 * tie.
 */
package media.talkative.mobify.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RewardAccounts implements Serializable, Comparable<RewardAccounts> {

    private List<OtherRankingAccount> mOtherRankingAccounts;

    private Reward mReward;

    public RewardAccounts() {
        // Starts with an empty list so a new instance returns a non-null list until a setter
        // replaces it.
        mOtherRankingAccounts = new ArrayList<OtherRankingAccount>();

    }

    public List<OtherRankingAccount> getOtherRankingAccounts() {
        return mOtherRankingAccounts;
    }

    public Reward getReward() {
        return mReward;
    }

    public void setOtherRankingAccounts(List<OtherRankingAccount> otherRankingAccounts) {
        mOtherRankingAccounts = otherRankingAccounts;
    }

    public void setReward(Reward reward) {
        mReward = reward;

    }

    @Override
    public int compareTo(RewardAccounts another) {
        try {
            String type = getReward().getType();
            String anotherType = another.getReward().getType();
            if ("points".equals(type)) {
                if ("points".equals(anotherType)) {
                    // The arguments are swapped to sort in descending order: with 50 points here
                    // and 30 there, 30.compareTo(50) is negative, so this pair goes first.
                    return another.getReward().getPoints().compareTo(getReward().getPoints());
                } else {
                    return 1;
                }
            } else if ("points".equals(anotherType)) {
                return -1;
            } else {
                int first = getReward().getFirstPosition().compareTo(another.getReward().getFirstPosition());
                if (first != 0) {
                    return first;
                }
                // Only reached when the first positions tie; a "unique" reward then goes ahead of
                // the other.
                if ("unique".equals(type)) {
                    return -1;
                } else if ("unique".equals(anotherType)) {
                    return 1;
                } else {
                    return first;
                }
            }
        } catch (Exception ignored) {
        }
        // Reached only after an exception, such as a null reward, type or position, so such pairs
        // count as equal.
        return 0;
    }
}

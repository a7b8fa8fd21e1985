/*
 * Shows each reward of a ranking together with the accounts that won it. onViewCreated takes the
 * RankingPlaces from the host RankingActivity and, on a background thread, refreshes the ranking,
 * reloads it from storage and fetches the other accounts. It then files each account under the
 * reward it won, sorts the groups and posts a RewardsAdapter to the main thread. The adapter
 * reports taps through the listener field, which sends a reward contact or opens the regulation
 * dialog in a child fragment manager.
 */
package media.talkative.mobify.views.ranking;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.sync.RankingManager;
import app.api.sync.RewardContactSender;

import media.talkative.mobify.R;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;
import media.talkative.mobify.models.RewardAccounts;

/** The rewards tab of RankingActivity: each reward with the accounts that won it, and the rules. */
public class RankingRewards extends Fragment {

    /**
     * Calls the adapter makes on this fragment; both pass the ranking the adapter was built with.
     */
    public interface RewardListener {
        void takeReward(Ranking ranking, Reward reward);

        void showRegulation(Ranking ranking);
    }

    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (RecyclerView) inflater.inflate(R.layout.fragment_ranking_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs the host to be a RankingActivity, or the cast throws. The RankingPlaces it returns
        // supplies the ranking id, the fallback ranking and the user's own ranking account.
        final RankingPlaces places = ((RankingActivity) getActivity()).getRankingPlaces();
        final long rankingId = places.getRanking().getPk();
        new Thread(() -> {
            // The refresh runs before the stored row is read, so findById sees the refreshed copy.
            RankingManager.getInstance().refreshRanking(rankingId);
            Ranking stored = SugarRecord.findById(Ranking.class, rankingId);
            // If no row with this id is stored, the in-memory ranking from RankingPlaces is used
            // so that the list still has rewards to show.
            final Ranking ranking = stored != null ? stored : places.getRanking();
            List<OtherRankingAccount> winners = RankingManager.getInstance().getOtherAccounts(rankingId);
            final List<RewardAccounts> rewards = new ArrayList<>();
            for (Reward reward : ranking.getRewards()) {
                RewardAccounts rewardAccounts = new RewardAccounts();
                rewardAccounts.setReward(reward);
                for (OtherRankingAccount winner : winners) {
                    Reward won = winner.getReward();
                    // A winner matches when the title and the first position of the reward it won
                    // equal this reward's. Both positions go through String.valueOf, so they
                    // compare as text. A winner whose reward shares both fields with several
                    // rewards is listed under each of them.
                    if (won != null && String.valueOf(won.getTitle()).equals(reward.getTitle())
                            && String.valueOf(won.getFirstPosition()).equals(String.valueOf(reward.getFirstPosition()))) {
                        rewardAccounts.getOtherRankingAccounts().add(winner);
                    }
                }
                rewards.add(rewardAccounts);
            }
            // RewardAccounts must be Comparable for this call, and the order shown is the one its
            // compareTo defines.
            Collections.sort(rewards);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The thread may finish after the fragment has left its activity, when getContext
                // would be null, so the adapter is only set while the fragment is still added.
                if (isAdded()) {
                    list.setAdapter(new RewardsAdapter(getContext(), rewards, ranking, places.getRankingAccount(), listener));
                }
            });
        }).start();
    }

    /**
     * An instance field set at construction, so it is already assigned when the posted lambda
     * reads it, even though it is declared below.
     */
    private final RewardListener listener = new RewardListener() {
        @Override
        public void takeReward(Ranking ranking, Reward reward) {
            RewardContactSender.getInstance().sendRewardContact(ranking, reward);
        }

        @Override
        public void showRegulation(Ranking ranking) {
            RewardRegulationDialog.newInstance(ranking).show(getChildFragmentManager(), "regulation");
        }
    };
}

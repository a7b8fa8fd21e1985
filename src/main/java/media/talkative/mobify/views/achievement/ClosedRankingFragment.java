/*
 * Shows the rankings whose stored status is closed, using the opened tab's loading routine and the
 * host activity as the listener. The host must implement ClosedRankingListener, or the cast in
 * onViewCreated throws ClassCastException.
 */
package media.talkative.mobify.views.achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import media.talkative.mobify.R;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.models.Reward;

/** The closed rankings tab of AchievementsActivity, where a won reward is claimed. */
public class ClosedRankingFragment extends Fragment {

    public interface ClosedRankingListener {
        void onOpenedRankingSelected(RankingPlaces rankingPlaces);

        void onClosedRankingSelected(RankingPlaces rankingPlaces);

        void claimReward(Ranking ranking, Reward reward);

        void onLoadingStarted();

        void onLoadingCompleted();
    }

    public static ClosedRankingFragment newInstance() {
        return new ClosedRankingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root has to be a RecyclerView, because both this cast and the one in
        // loadRankings depend on it.
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_ranking_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity's methods go to loadRankings to mark the start and end of loading, and to
        // the adapter for selections and claims.
        final ClosedRankingListener listener = (ClosedRankingListener) getActivity();
        // The adapter factory runs on the main thread after loading, and only while the fragment
        // is still added.
        OpenedRankingFragment.loadRankings(this, "closed", listener::onLoadingStarted, listener::onLoadingCompleted,
                places -> new ClosedRankingAdapter(getContext(), places, listener));
    }
}

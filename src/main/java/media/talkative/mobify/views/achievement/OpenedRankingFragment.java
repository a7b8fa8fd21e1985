/*
 * Lists the rankings whose status is opened. loadRankings also serves the closed tab, which passes
 * its own status and adapter. The work runs on a plain thread and the result is posted back to the
 * main looper, where the start and end callbacks bracket the load.
 */
package media.talkative.mobify.views.achievement;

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

import media.talkative.mobify.R;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingPlaces;
import media.talkative.mobify.views.ranking.RankingActivity;

/** The opened rankings tab of AchievementsActivity. */
public class OpenedRankingFragment extends Fragment {

    public interface OpenedRankingListener {
        void openOpenedRanking(RankingPlaces rankingPlaces);

        void openClosedRanking(RankingPlaces rankingPlaces);

        void openOrgAchievements(RankingPlaces rankingPlaces);

        void onLoadingStarted();

        void onLoadingCompleted();
    }

    public static OpenedRankingFragment newInstance() {
        return new OpenedRankingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_ranking_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must implement OpenedRankingListener, or this cast throws
        // ClassCastException.
        final OpenedRankingListener listener = (OpenedRankingListener) getActivity();
        loadRankings(this, "opened", listener::onLoadingStarted, listener::onLoadingCompleted,
                places -> new OpenedRankingAdapter(getContext(), places, listener));
    }

    /**
     * Lets each tab choose its own adapter while sharing one loading routine; create is called on
     * the main thread.
     */
    interface AdapterFactory {
        RecyclerView.Adapter<?> create(List<RankingPlaces> places);
    }

    /** Refreshes the account's rankings off the main thread, then lists the stored ones of a status. */
    static void loadRankings(final Fragment fragment, final String status, Runnable started, final Runnable completed, final AdapterFactory factory) {
        // Runs on the caller's thread before the work starts, so the host can show progress right
        // away.
        started.run();
        new Thread(() -> {
            // A new refresh runs every time a tab's view is created.
            RankingManager.getInstance().refreshRankingAccounts();
            final List<RankingPlaces> places = new ArrayList<>();
            // Matches the stored status column exactly, e.g. "closed".
            for (Ranking ranking : SugarRecord.find(Ranking.class, "m_status = ?", status)) {
                RankingPlaces rankingPlaces = RankingActivity.placesOf(ranking);
                // placesOf returns null when a ranking has no stored account or organization, and
                // such rankings are left out of the list.
                if (rankingPlaces != null) {
                    places.add(rankingPlaces);
                }
            }
            // The order comes from RankingPlaces' own compareTo.
            Collections.sort(places);
            new Handler(Looper.getMainLooper()).post(() -> {
                // Runs even when the fragment is gone, so the host's progress display always ends.
                completed.run();
                // getView is null after the fragment detaches, so the adapter is set only while
                // the fragment is still added.
                if (fragment.isAdded()) {
                    ((RecyclerView) fragment.getView()).setAdapter(factory.create(places));
                }
            });
        }).start();
    }
}

/*
 * Lists a ranking's accounts one server page at a time. The first onViewCreated asks for a page. A
 * recreated view reuses the adapter that is already built, so pages loaded earlier stay.
 * onLoadMore fetches the current page on a background thread and posts the result to the main
 * thread. The first result builds the adapter and later ones are appended. RankingScoreAdapter
 * calls onLoadMore back when its loading row shows. page and loading are only changed on the main
 * thread, and the loading flag stops two fetches overlapping.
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

import java.util.ArrayList;

import app.api.sync.RankingManager;

import media.talkative.mobify.R;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.RankingPlaces;

/** The scores tab of RankingActivity: the ranking's accounts, a page at a time. */
public class RankingScores extends Fragment {

    /** Told by RankingScoreAdapter when its loading row comes into view. */
    public interface ListenerAdapter {
        void onLoadMore();
    }

    private RecyclerView list;
    private RankingScoreAdapter adapter;
    /**
     * The 1-based number of the next page to request. It moves on only after a page arrives, so a
     * failed page is asked for again.
     */
    private int page = 1;
    /**
     * True while a fetch is in flight. Further onLoadMore calls return at once until the posted
     * result clears it.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = (RecyclerView) inflater.inflate(R.layout.fragment_ranking_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter outlives the view, so on return to this tab the pages already loaded are
        // shown without fetching again.
        if (adapter != null) {
            list.setAdapter(adapter);
        } else {
            onLoadMore();
        }
    }

    private void onLoadMore() {
        if (loading) {
            return;
        }
        loading = true;
        // Read on the main thread before the thread starts, because the activity cast needs the
        // fragment to be attached.
        final RankingPlaces places = ((RankingActivity) getActivity()).getRankingPlaces();
        new Thread(() -> {
            final Paginator<OtherRankingAccount> paginator = RankingManager.getInstance().getOtherAccountsPage(places.getRanking().getPk(), page);
            new Handler(Looper.getMainLooper()).post(() -> {
                // Cleared before the isAdded check, so the flag is not left set if the fragment
                // detached during the fetch.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                // More pages exist only when the server sent a next link. A failed fetch (null
                // paginator) counts as none, which hides the loading row.
                boolean hasMore = paginator != null && paginator.getNext() != null;
                if (adapter == null) {
                    // If the first page fails, the adapter shows a copy of the places already in
                    // RankingPlaces and reports no more pages.
                    adapter = new RankingScoreAdapter(getContext(), paginator != null ? paginator.getResults() : new ArrayList<>(places.getPlaces()),
                            places.getRanking(), places.getRankingAccount(), hasMore, this::onLoadMore);
                    list.setAdapter(adapter);
                } else if (paginator != null) {
                    // A later failure changes nothing, and the next onLoadMore retries the same
                    // page.
                    adapter.appendAccounts(paginator.getResults(), hasMore);
                    adapter.notifyDataSetChanged();
                }
                if (paginator != null) {
                    page++;
                }
            });
        }).start();
    }
}

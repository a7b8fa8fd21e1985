/*
 * Shows the paged history list and asks for more pages as the user scrolls. Pages are requested
 * through HistorySync, and results come back through the HistoryListener callbacks that
 * EventDispatcher delivers between onCreate and onDestroy. The fields currentPage, hasNext and
 * loading are shared between those callbacks and the scroll listener. The callbacks decide whether
 * to rebuild or extend the adapter and when to advance the page. The scroll listener reads the
 * same fields to decide whether to request the next page.
 */
package media.talkative.mobify.views.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.events.EventDispatcher
import history.HistoryListener
import app.api.sync.HistorySync
import androidx.fragment.app.Fragment
import media.talkative.mobify.R
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.components.ScrollLinearLayoutManager
import media.talkative.mobify.models.History
import media.talkative.mobify.views.history.timeline.HistoryAdapter

class HistoryCompanion : Fragment(), HistoryListener {

    /**
     * The adapter is created on the first result, or again whenever page 1 arrives; later pages
     * are appended to it.
     */
    private var adapter: HistoryAdapter? = null
    /**
     * The refreshing event sets this flag and the cleared event clears it; while it is true,
     * scrolling requests nothing.
     */
    private var loading: Boolean = false
    private lateinit var linearLayoutManager: ScrollLinearLayoutManager
    private var hasNext = false
    /**
     * This is the page the next load asks for. It advances only after a non-empty page arrives, so
     * an empty result leaves it pointing at the same page.
     */
    private var currentPage = 1


    companion object Factory {
        fun newInstance() = HistoryCompanion().apply { arguments = Bundle() }
    }

    private fun loadPage(refreshing: Boolean, page: Int) {
        HistorySync.getInstance().syncHistory(refreshing, page)
    }

    private fun reload(refreshing: Boolean) {
        // Resetting to 1 makes the next onHistoryLoaded replace the adapter instead of appending
        // to it.
        currentPage = 1
        loadPage(refreshing, currentPage)
    }

    override fun onHistoryLoaded(paginator: Paginator<History>) {
        // Another page exists exactly when the paginator's next value is non-null; this flag also
        // gates scroll-triggered loads.
        hasNext = paginator.next != null
        if (adapter == null || currentPage == 1) {

            adapter = HistoryAdapter(paginator.results, hasNext)
            view?.findViewById<RecyclerView?>(ViewIds.recycler_view)
                    ?.adapter = adapter

        } else {
            adapter?.appendItems(paginator.results, hasNext)
        }
        if (paginator.results.isEmpty()) {
            // The placeholder appears only when the first page is empty; an empty later page
            // leaves the list as it is.
            if (currentPage == 1) {
                view?.findViewById<ScrollView?>(ViewIds.placeholder)?.visibility = View.VISIBLE
            }
        } else {
            view?.findViewById<ScrollView?>(ViewIds.placeholder)?.visibility = View.GONE
            currentPage += 1
        }
    }

    override fun onHistoryRefreshing(refreshing: Boolean) {
        this.loading = true
    }

    override fun onHistoryCleared() {
        this.loading = false
    }

    override fun onHistoryError() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener stays registered for the fragment's whole lifecycle, not just while its
        // view exists. That is why onHistoryLoaded reaches views through view?., which does
        // nothing once the view is gone.
        EventDispatcher.getInstance().addHistoryListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeHistoryListener(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        linearLayoutManager = ScrollLinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).apply {
            layoutManager = linearLayoutManager
        }

        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // This holds the layout manager's total item count. The check below therefore
                // compares the list length with the last visible position plus five. For example,
                // with 20 items and position 15 last visible, 20 <= 20 holds and currentPage is
                // requested.
                val firstVisibleItem: Int = linearLayoutManager.getItemCount()
                val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition() + 5

                // Request the next page once the list is within five items of its end
                if (!loading && firstVisibleItem <= lastVisibleItem && hasNext) {
                    // Only the refreshing event sets loading. Until that event arrives, further
                    // scrolls can repeat this request for the same page.
                    loadPage(true, currentPage)
                }
            }
        })

        requireView().findViewById<CustomTextView>(ViewIds.txt_placeholder_title).setText(R.string.no_history_title)
        requireView().findViewById<CustomImageView>(ViewIds.img_placeholder).setImageResource(R.drawable.ic_empty)

        // The first load for page 1 starts only after the RecyclerView has its layout manager and
        // scroll listener.
        reload(false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Shows a paged, sortable list of organization downloads. Pages are requested through
 * OrganizationDownloadSync, and results arrive through the download listener callbacks registered
 * with EventDispatcher. reload resets currentPage to 1. onDownloadsLoaded builds a fresh adapter
 * for page 1, appends to the existing adapter for later pages, and advances currentPage after each
 * non-empty page. The scroll listener asks for currentPage once the list nears its end, while
 * hasNext is set and loading is clear. The chosen sort is kept as an index in shared preferences
 * and turned into a sort parameter on every request.
 */
package media.talkative.mobify.views.download

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ViewIds
import app.api.sync.OrganizationDownloadSync
import app.events.EventDispatcher
import downloads.DownloadListener
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.components.CustomImageView
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.components.ScrollLinearLayoutManager
import media.talkative.mobify.models.OrganizationDownload
import media.talkative.mobify.utilities.ThemeDrawables
import media.talkative.mobify.views.download.adapter.DownloadAdapter
import media.talkative.mobify.views.download.adapter.DownloadAdapter.DownloadAdapterListener

class DownloadFragment : BaseFragment(),
    DownloadListener {
    companion object {
        /**
         * The arguments bundle is empty, because the fragment reads nothing from it.
         */
        fun newInstance(): DownloadFragment {
            val fragment = DownloadFragment()
            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }

    private var linearLayoutManager: ScrollLinearLayoutManager? = null
    private var adapter: DownloadAdapter? = null
    private var listener: DownloadAdapterListener? = null
    /**
     * Set by onDownloadingChanged and cleared by onDownloadsCleared. While it is true, the scroll
     * listener requests no further pages.
     */
    private var loading = false
    private var hasNext = false
    /**
     * Holds the next page to request. It starts at 1 and goes up by one after each page that has
     * results.
     */
    private var currentPage = 1

    /**
     * Key in the "LoginPersistence" preferences that holds the selected sort index, 0 to 2.
     */
    private val orderKey = "order_downloads"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The host activity must implement DownloadAdapterListener, or this cast throws. Until it
        // is set, onDownloadsLoaded ignores results.
        listener = activity as DownloadAdapterListener
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeDownloadListener in onDestroy, so callbacks stop once the fragment is
        // destroyed.
        EventDispatcher.getInstance().addDownloadListener(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.order, menu)

        // Tints the order icon with the resolved primary color. context!! needs the fragment to be
        // attached.
        menu?.findItem(R.id.order)?.icon?.setColorFilter(
            ThemeDrawables.resolvePrimaryColor(context!!, R.color.colorAccent),
            android.graphics.PorterDuff.Mode.SRC_IN
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_download, container, false)
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeDownloadListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDownloadingChanged(isDownloading: Boolean) {
        loading = true
    }

    override fun onDownloadsCleared() {
        loading = false
        // Stops the pull-to-refresh spinner.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeContainer)?.isRefreshing = false
    }

    override fun onDownloadsLoaded(downloadPaginator: Paginator<OrganizationDownload>) {
        if (listener != null && context != null) {
            // More pages exist only when the paginator carries a next reference.
            hasNext = downloadPaginator.next != null
            // Page 1 always replaces the adapter, so a reload drops all previously appended rows.
            if (adapter != null && currentPage != 1) {
                adapter!!.appendItems(downloadPaginator.results, hasNext)
            } else {
                adapter = DownloadAdapter(
                    downloadPaginator.results,
                    hasNext,
                    listener!!
                )
                view?.findViewById<RecyclerView>(ViewIds.recycler_view)?.adapter = adapter
            }

            // An empty page shows the placeholder only when it is the first page. An empty later
            // page keeps the list and leaves currentPage unchanged.
            if (downloadPaginator.results.isEmpty()) {
                if (currentPage == 1) {
                    view?.findViewById<ScrollView>(ViewIds.placeholder)?.visibility =
                        View.VISIBLE
                    view?.findViewById<RecyclerView>(ViewIds.recycler_view)?.visibility =
                        View.GONE
                }
            } else {
                view?.findViewById<ScrollView>(ViewIds.placeholder)?.visibility =
                    View.GONE
                view?.findViewById<RecyclerView>(ViewIds.recycler_view)?.visibility =
                    View.VISIBLE
                // For example, once page 1 loads with items, currentPage becomes 2, and that is
                // the page the scroll listener requests next.
                currentPage++
            }
        }
    }

    override fun onDownloadsStarted() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            // Even after the dialog is shown, the result of super is returned.
            R.id.order -> showOrderDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<CustomImageView>(ViewIds.img_placeholder).setImageResource(
            R.drawable.ic_empty_downloads
        )

        requireView().findViewById<CustomTextView>(ViewIds.txt_placeholder_title).setText(
            R.string.no_downloads
        )

        // Kept in a field so the scroll listener can read the item count and the last visible
        // position.
        linearLayoutManager = ScrollLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: with 20 items and the last visible position at 15, the check 20 <=
                    // 15 + 5 holds, so the next page loads.
                    val totalItems = linearLayoutManager?.itemCount
                    val lastItem = linearLayoutManager?.findLastVisibleItemPosition()

                    // Fetch the next page once the last visible item is within five of the end
                    if (!loading && totalItems!! <= lastItem!! + 5 && hasNext) {
                        loadDownloads(true, currentPage)
                    }
                }
            })
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeContainer).setColorSchemeResources(
            R.color.colorAccent
        )
        // Pull-to-refresh starts again from page 1 and shows the sync indicator.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeContainer).setOnRefreshListener {
            reload(true)
        }
        EventDispatcher.getInstance().addDownloadListener(this)

        // The first load runs without the indicator.
        reload(false)
        setHasOptionsMenu(true)
    }

    /**
     * The stored index, defaulting to 0, is pre-checked. Picking a different entry saves it and
     * reloads from page 1. Picking the same entry only closes the dialog.
     */
    private fun showOrderDialog() {
        if (context != null) {
            val preferences =
                context!!.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val orderItems =
                listOf(getString(R.string.order_title), getString(R.string.order_date), getString(R.string.order_size))
            val builder = AlertDialog.Builder(context!!)
            builder.setTitle(getString(R.string.order_by))
            builder.setSingleChoiceItems(
                orderItems.toTypedArray(),
                preferences.getInt(orderKey, 0)
            ) { dialog, which ->
                if (preferences.getInt(orderKey, 0) != which) {
                    // apply updates the in-memory preferences at once, so getSortParam in the
                    // following reload already sees the new index.
                    preferences.edit().putInt(orderKey, which).apply()

                    reload(false)
                }

                dialog.dismiss()
            }

            showDialog(builder.create())
        }
    }

    private fun loadDownloads(shouldShowIndicator: Boolean, page: Int) {
        // Uses the current organization id if there is one. Otherwise it falls back to the
        // restricted or the default organization id from resources, depending on
        // hasRestrictOrganization.
        val orgId =
            ThemeDrawables.getCurrentOrganizationId(MobifyApplication.getInstance())?.toInt()
                ?: if (resources.getBoolean(
                        R.bool.hasRestrictOrganization
                    )
                ) resources.getInteger(R.integer.restrictedOrganizationId) else resources.getInteger(
                    R.integer.defaultOrganizationId
                )
        OrganizationDownloadSync.getInstance().syncOrganizationDownloads(
            shouldShowIndicator,
            page,
            orgId.toLong(),
            getSortParam()
        )
    }

    private fun reload(shouldShowIndicator: Boolean) {
        currentPage = 1
        loadDownloads(shouldShowIndicator, currentPage)
    }

    /**
     * Maps the stored index: 0 gives title, 1 gives -created_at and 2 gives size. Any other index,
     * or a missing context, gives an empty string.
     */
    private fun getSortParam(): String =
        when (context?.getSharedPreferences(
            "LoginPersistence",
            Context.MODE_PRIVATE
        )?.getInt(orderKey, 0)) {
            0 -> "title"
            1 -> "-created_at"
            2 -> "size"
            else -> ""
        }
}

/*
 * Lists publications in a swipe-to-refresh recycler view whose data comes from a view model paging
 * a remote repository. The view model is built in onCreate and observed in onViewCreated. It is
 * refreshed on every resume and on every swipe. Network state drives the refresh spinner, and each
 * new paged list goes to the adapter and switches between the list and an empty layout. Tapping a
 * card opens the detail screen for that post.
 */
package media.talkative.mobify.views.publications

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ViewIds
import app.organization.adapter.PublishPostViewHolder
import media.talkative.mobify.R
import media.talkative.mobify.activities.PublishDetailActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.utilities.NetworkState
import media.talkative.mobify.utilities.spacing.SpacingItemDecoration
import media.talkative.mobify.views.publications.data.remote.PublicationsRemoteRepository

/**
 * The publications fragment
 */
class PublicationsFragment : Fragment() {

    /**
     * The view model
     */
    private lateinit var viewModel: PublicationsViewModel

    /**
     * Hide the empty layout
     */
    private fun hideEmptyLayout() {
        requireView().apply {
            // The list and the empty layout are always switched together, so only one of them is
            // visible.
            findViewById<LinearLayout>(ViewIds.emptyPublicationsLayout).visibility = View.INVISIBLE
            findViewById<RecyclerView>(ViewIds.publicationsRecyclerView).visibility = View.VISIBLE
        }
    }

    /**
     * Show the empty layout
     */
    private fun showEmptyLayout() {
        requireView().apply {
            findViewById<RecyclerView>(ViewIds.publicationsRecyclerView).visibility = View.INVISIBLE
            findViewById<LinearLayout>(ViewIds.emptyPublicationsLayout).visibility = View.VISIBLE
        }
    }

    /**
     * On create
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity's store when the fragment is attached, so fragments in one activity
        // share a view model; otherwise it uses the fragment's own store.
        viewModel = ViewModelProvider((activity?.viewModelStore ?: viewModelStore), PublicationsViewModel.Factory(
                PublicationsRemoteRepository(getString(R.string.centurion_url)) {
                    // The token is passed as a lambda, so it is read from the application when
                    // invoked rather than when the fragment is created; with no login it yields an
                    // empty string.
                    with(MobifyApplication.getInstance()) { this.login?.token ?: "" }
                })).get(PublicationsViewModel::class.java)
    }

    /**
     * Creates the view
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_publications, container, false)

    /**
     * When the user resumes
     */
    override fun onResume() {
        super.onResume()
        // Invalidates the current data source, so the list reloads each time the fragment comes
        // back to the foreground.
        viewModel.refresh()
    }

    /**
     * When the view has been created
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen for state changes
        viewModel.networkState.observe(this, Observer {
            when (it.status) {
                // Both finished states, failure and success, stop the spinner.
                NetworkState.Status.FAILED -> requireView().findViewById<SwipeRefreshLayout>(ViewIds.publicationsSwipeRefresh).isRefreshing = false
                NetworkState.Status.SUCCESS -> requireView().findViewById<SwipeRefreshLayout>(ViewIds.publicationsSwipeRefresh).isRefreshing = false
                NetworkState.Status.LOADING -> {
                    // The spinner is forced on only while no posts are listed yet, so loading
                    // further pages into a filled list does not show it.
                    if (viewModel.publications.value?.isEmpty() == true)
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.publicationsSwipeRefresh).isRefreshing = true
                }
                else -> {
                }
            }
        })

        // Setup the swipe to refresh
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.publicationsSwipeRefresh).setColorSchemeResources(R.color.colorAccent)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.publicationsSwipeRefresh).setOnRefreshListener {
            viewModel.refresh()
        }

        with(requireView().findViewById<RecyclerView>(ViewIds.publicationsRecyclerView)) {
            addItemDecoration(SpacingItemDecoration(context.resources.getDimensionPixelSize(R.dimen.publication_item_spacing)))

            val adapter = PublicationAdapter(object : PublishPostViewHolder.OnPublishClickListener {
                // The extras identify the post by its postId and mark the launch with the
                // deep-link flag.
                override fun onPublishClick(post: PublishPost) = startActivity(Intent(context, PublishDetailActivity::class.java).putExtras(Bundle().apply {
                    putBoolean("FROM_DEEP_LINK_PARAM", true)
                    putLong("publish_id", post.postId)
                }))
            })

            // Display the recycler view and items
            viewModel.publications.observe(viewLifecycleOwner, Observer {
                // Submitting first lets the adapter load organizations for the new list; an empty
                // list then swaps in the empty layout.
                adapter.submitList(it)
                if (it.isEmpty())
                    showEmptyLayout()
                else
                    hideEmptyLayout()
            })

            // Attached after the observer is registered, and LiveData delivers the list once the
            // view's lifecycle has started.
            setAdapter(adapter)
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance(): PublicationsFragment = PublicationsFragment()
    }
}

/*
 * Shows the rumors from RumorsViewModel in a RecyclerView, or an empty layout when the delivered
 * list is empty. onCreate obtains the ViewModel, and onViewCreated wires the network-state
 * observer, swipe-to-refresh and the adapter. onResume and the swipe gesture both call refresh,
 * which makes the ViewModel emit a new list. Network states only drive the swipe spinner, while
 * list emissions drive the adapter and the empty-layout toggle.
 */
package media.talkative.mobify.views.rumors

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.resources.ViewIds
import app.organization.adapter.RumorViewHolder

import media.talkative.mobify.R
import media.talkative.mobify.activities.RumorDetailActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.utilities.NetworkState
import media.talkative.mobify.utilities.spacing.SpacingItemDecoration
import media.talkative.mobify.views.rumors.data.remote.RumorsRemoteRepository

/**
 * Fragment that displays the paged list of rumors
 */
class RumorsFragment: Fragment() {

    private lateinit var viewModel: RumorsViewModel

    /**
     * The two visibility helpers are mirror images and are always used as a pair. INVISIBLE keeps
     * the hidden view's space in the layout.
     */
    private fun hideEmptyLayout() {
        requireView().findViewById<LinearLayout>(ViewIds.emptyRumorsLayout).apply {
            visibility = View.INVISIBLE
        }

        requireView().findViewById<RecyclerView>(ViewIds.rumorsRecyclerView).apply {
            visibility = View.VISIBLE
        }
    }

    private fun showEmptyLayout() {
        requireView().findViewById<RecyclerView>(ViewIds.rumorsRecyclerView).apply {
            visibility = View.INVISIBLE
        }

        requireView().findViewById<LinearLayout>(ViewIds.emptyRumorsLayout).apply {
            visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = getString(R.string.centurion_url)
        // The token is passed as a lambda rather than a value, so the repository reads it whenever
        // it calls the lambda, not once at creation. When nobody is logged in it gets an empty
        // string.
        val apiInterface = RumorsRemoteRepository(url) { MobifyApplication.getInstance().login?.token ?: "" }
        // When attached, the fragment uses its activity's store. The ViewModel then outlives a
        // recreated fragment, and other fragments of the same activity get the same instance.
        viewModel = ViewModelProvider(
            activity?.viewModelStore ?: viewModelStore,
            RumorsViewModel.Factory(apiInterface)
        )[RumorsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rumors, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after creation, so the current data source
        // is invalidated and the list reloads from the start.
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the swipe spinner reacts to network states. The list content comes from the rumors
        // observer below.
        viewModel.networkState.observe(this, object : Observer<NetworkState> {
            override fun onChanged(state: NetworkState) {
                when(state.status) {
                    NetworkState.Status.SUCCESS -> requireView().findViewById<SwipeRefreshLayout>(ViewIds.rumorsSwipeRefresh).apply {
                        isRefreshing = false
                    }
                    // The spinner is shown only when the current list exists but is empty, so
                    // reloading a populated list does not show it. Before rumors has any value,
                    // the safe call gives null, null == true is false, and the spinner is left as
                    // it is.
                    NetworkState.Status.LOADING -> if(viewModel.rumors.value?.isNullOrEmpty() == true) {
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.rumorsSwipeRefresh).apply {
                            isRefreshing = true
                        }
                    }
                    NetworkState.Status.FAILED -> requireView().findViewById<SwipeRefreshLayout>(ViewIds.rumorsSwipeRefresh).apply {
                        isRefreshing = false
                    }
                    else -> {}
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.rumorsSwipeRefresh).apply {
            setColorSchemeResources(R.color.colorAccent)
            // A swipe starts the same reload as onResume. The spinner it shows is cleared by the
            // SUCCESS or FAILED branch above.
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    viewModel.refresh()
                }
            })
        }

        requireView().findViewById<RecyclerView>(ViewIds.rumorsRecyclerView).apply {

            val spacing = context.resources.getDimensionPixelSize(R.dimen.rumor_item_spacing)

            addItemDecoration(SpacingItemDecoration(spacing))

            // A tap opens RumorDetailActivity with the rumor's id and the FROM_DEEP_LINK_PARAM
            // flag set to true.
            val mAdapter = RumorAdapter(object : RumorViewHolder.OnRumorClickListener {
                override fun onRumorClick(rumor: Rumor) {
                    val intent = Intent(context, RumorDetailActivity::class.java).apply {
                        putExtras(Bundle().apply {
                            putBoolean("FROM_DEEP_LINK_PARAM", true)
                            putLong("rumor_id", rumor.id)
                        })
                    }

                    startActivity(intent)
                }
            })
            
            // Observed with viewLifecycleOwner, so the observer is removed when this view is
            // destroyed and a new one is added when the view is recreated. Every emitted list goes
            // to the adapter, and then the empty layout is toggled by the list's size at delivery.
            viewModel.rumors.observe(viewLifecycleOwner, object : Observer<PagedList<Rumor>> {
                override fun onChanged(rumorList: PagedList<Rumor>) {
                    mAdapter.submitList(rumorList)
                    if(rumorList.isEmpty()) {
                        showEmptyLayout()
                    } else hideEmptyLayout()
                }
            })

            adapter = mAdapter
        }
    }

    companion object {
        fun newInstance(): RumorsFragment = RumorsFragment()
    }
}

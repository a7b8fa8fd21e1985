/*
 * Shows an organization's members in a pull-to-refresh list, and lets the user pick a sort order
 * that is saved between sessions. The fragment registers as an organization listener in onCreate
 * and unregisters in onDestroy. Loads go through the shared OrganizationFetcher, and results come
 * back through onMembersLoaded, onEmpty and onRetry. The sort index is read from shared
 * preferences in onCreate, before onCreateView uses it for the label, and it is applied again to
 * the adapter after every member update.
 */
package media.talkative.mobify.views.myConnections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.sync.OrganizationFetcher
import app.events.EventDispatcher
import app.organization.events.OrganizationListener
import kotlinx.android.synthetic.main.fragment_my_connections_conns.*
import kotlinx.android.synthetic.main.fragment_my_connections_conns.view.*
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.models.AccountInvitation
import media.talkative.mobify.models.Organization
import media.talkative.mobify.views.publish.ConnectionsAdapter

class MyConnectionsConnsFragment : BaseFragment(), OrganizationListener {

    private var adapter: ConnectionsAdapter? = null
    private var organization: Organization? = null
    /**
     * Index into R.array.my_connections_sort_types, used both for the label text and for
     * adapter.sortInvitations. It is 0 when nothing has been stored.
     */
    private var selectedSort = 0

    companion object Factory {
        private val ORGANIZATION_ARG_KEY = "ORGANIZATION_ARG"
        private val SORT_ORDER_KEY = "order_my_connections_conns"

        /**
         * Returns null when no organization is given. The organization is stored as a Serializable
         * argument, so the framework restores it when it recreates the fragment.
         */
        fun newInstance(argOrganization: Organization?): MyConnectionsConnsFragment? =
                argOrganization?.run {
                    MyConnectionsConnsFragment().apply {
                        arguments = Bundle().apply {
                            putSerializable(ORGANIZATION_ARG_KEY, this@run)
                        }
                    }
                }
    }

    /**
     * The error layout is hidden before each fetch, so an earlier error does not stay visible
     * while new data is requested.
     */
    private fun loadInvitations(refresh: Boolean) {
        layout_error.visibility = View.GONE
        OrganizationFetcher.getInstance().fetchOrganization(organization, refresh)
    }

    private fun showSortDialog() {

        if (context != null) {

            // This is the same preferences file and key that onCreate reads, so the choice made
            // here becomes the starting sort next time.
            val notificationPersistence = context!!.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
            val sortTypes = resources.getStringArray(R.array.my_connections_sort_types)

            val alertDialog = AlertDialog.Builder(context!!)

            alertDialog.setTitle(getString(R.string.order_by))

            // The chosen sort order is persisted and applied only when it actually changes
            alertDialog.setSingleChoiceItems(sortTypes, notificationPersistence.getInt(SORT_ORDER_KEY, 0)) { dialogInterface, i ->
                if (notificationPersistence.getInt(SORT_ORDER_KEY, 0) != i) {
                    notificationPersistence.edit().putInt(SORT_ORDER_KEY, i).apply()
                    selectedSort = i
                    txt_conns_sort.text = resources.getStringArray(R.array.my_connections_sort_types)[selectedSort]
                    // The adapter may not exist yet. In that case the new index is still applied
                    // when onMembersLoaded builds the adapter.
                    if (adapter != null) {
                        adapter!!.sortInvitations(selectedSort)
                    }
                }
                dialogInterface.dismiss()
            }

            showDialog(alertDialog.create())
        }
    }

    /**
     * A null or empty member list shows the error layout instead of clearing the adapter. The
     * adapter keeps whatever it showed before. Another organization's members are not this list's.
     */
    override fun onMembersLoaded(argOrganization: Organization?, members: List<AccountInvitation>?) {
        // If argOrganization is null, this check passes, and the event then falls into the error
        // branch below.
        if (argOrganization != null && argOrganization.id != organization?.id) return
        if (members != null && argOrganization != null && members.isNotEmpty()) {
            // An adapter built here gets its own mutable copy of members. Both branches sort
            // afterwards, so the current order holds after every update.
            if (adapter == null) {
                adapter = ConnectionsAdapter(members.toMutableList())
                rv_connections.adapter = adapter
                adapter!!.sortInvitations(selectedSort)
            } else {
                adapter!!.setInvitations(members.toMutableList())
                adapter!!.sortInvitations(selectedSort)
            }
            layout_error.visibility = View.GONE
        } else {
            layout_error.visibility = View.VISIBLE
        }
    }

    override fun onRetry() {
        // Only stops the refresh spinner. No new load is started from here.
        swipe_container.isRefreshing = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with removeOrganizationListener in onDestroy.
        EventDispatcher.getInstance().addOrganizationListener(this)

        organization = arguments?.getSerializable(ORGANIZATION_ARG_KEY) as Organization?
        selectedSort = context!!.getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE).getInt(SORT_ORDER_KEY, 0)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_my_connections_conns, container, false)

        rootView.rv_connections.layoutManager = LinearLayoutManager(context)
        adapter = ConnectionsAdapter(ArrayList())
        rootView.rv_connections.adapter = adapter

        rootView.swipe_container.setColorSchemeResources(R.color.colorAccent)
        // A pull always asks the fetcher for a refresh. The first load in onViewCreated does not.
        rootView.swipe_container.setOnRefreshListener { loadInvitations(true) }

        rootView.layout_conns_sort.setOnClickListener { showSortDialog() }
        // selectedSort was already read in onCreate, so the label matches the stored choice from
        // the start.
        rootView.txt_conns_sort.text = resources.getStringArray(R.array.my_connections_sort_types)[selectedSort]

        return rootView
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeOrganizationListener(this)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs after onCreateView has returned the view, so layout_error can be reached from
        // loadInvitations.
        loadInvitations(false)
    }

    override fun onEmpty() {
        // An empty result is shown the same way as a null or empty list in onMembersLoaded.
        layout_error.visibility = View.VISIBLE
    }

    /**
     * Changes in loading state are ignored here, and the refresh spinner is stopped only in
     * onRetry.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
    }
}

/*
 * Shows the side navigation menu as a RecyclerView list headed by a welcome line, and opens the
 * screen that matches each tapped item. The fragment registers with EventDispatcher for profile
 * and navigation refresh events from onCreate until onDestroy, which is longer than its view
 * lives. For that reason each callback hops to the UI thread and touches the view only while one
 * exists. Pull-to-refresh starts an organization page sync, and onNavigationRefreshed and
 * onNavigationError reset the spinner and then rebuild the menu or report an error.
 */
package app.ui.navigation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.resources.ViewIds
import app.api.sync.OrganizationPageSync
import app.events.EventDispatcher
import navigation.NavigationRefreshListener
import app.events.profile.ProfileChangeListener
import navigation.menu.header.NavigationAdapter
import io.intercom.android.sdk.Intercom
import media.talkative.mobify.R
import media.talkative.mobify.activities.ContactUsActivity
import media.talkative.mobify.activities.CrispActivity
import media.talkative.mobify.activities.ProfileMyDataActivity
import media.talkative.mobify.activities.ProfileNetworksActivity
import media.talkative.mobify.activities.ProfileNotificationsActivity
import media.talkative.mobify.base.BaseFragment
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.utilities.NavigationMenu
import media.talkative.mobify.views.achievement.AchievementsActivity
import media.talkative.mobify.views.customPage.CustomPageActivity
import media.talkative.mobify.views.donation.DonationActivity
import media.talkative.mobify.views.download.DownloadActivity
import media.talkative.mobify.views.history.HistoryActivity
import media.talkative.mobify.views.myConnections.MyConnectionsActivity
import media.talkative.mobify.views.organization.OrganizationsActivity
import media.talkative.mobify.views.publications.PublicationsActivity
import media.talkative.mobify.views.rumors.RumorsActivity

class NavigationFragment: BaseFragment(), NavigationAdapter.OnNavigationItemClickListener, ProfileChangeListener, NavigationRefreshListener {

    /**
     * Replaced with a new instance on every populateNavigation call.
     */
    private lateinit var adapter: NavigationAdapter

    /**
     * Set in onCreateView; the callbacks touch it only after checking that view is non-null, so it
     * is initialized by then.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Rebuilds the menu from NavigationMenu and attaches a fresh adapter. It uses requireView, so
     * it must run only while the view exists, as onViewCreated and the view-checked callbacks
     * ensure.
     */
    private fun populateNavigation() {
        var welcomeText: String? = null
        val login = MobifyApplication.getInstance().login
        // The welcome text stays null unless a login with both an account and a profile is
        // present, and the adapter receives it as it is.
        if (login?.account != null && login.account.profile != null) {
            val profile = login.account.profile
            welcomeText = String.format(getString(R.string.fmt_navigation_welcome), profile.name)
        }
        val navigationItems = ArrayList<NavigationItem>()
        var repeatedCount = 0
        // Leave out the first two items that have a menu page
        for (navigationItem in NavigationMenu.getNavigationItems()) {
            // Only items whose title yields a fragment count toward the two. With A, B, C, D where
            // A, C and D yield one, A and C are dropped and B and D are kept.
            if (repeatedCount < 2 && NavigationMenu.createFragment(navigationItem.getTitleRes()) != null) {
                repeatedCount++
                continue
            }
            navigationItems.add(navigationItem)
        }
        adapter = NavigationAdapter(welcomeText, navigationItems, this)
        requireView().findViewById<RecyclerView>(ViewIds.rv_navigation).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rv_navigation).adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each add here has a matching remove in onDestroy, which keeps registration tied to the
     * fragment's whole lifetime rather than its view's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventDispatcher.getInstance().addProfileListener(this)
        EventDispatcher.getInstance().addNavigationRefreshListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_navigation, container, false)

        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInNavigation).setColorSchemeResources(R.color.colorAccent);
        // The spinner is switched off as soon as syncOrganizationPages returns;
        // onNavigationRefreshed and onNavigationError switch it off again.
        view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInNavigation).setOnRefreshListener {
            OrganizationPageSync.getInstance().syncOrganizationPages()
            view.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshInNavigation).isRefreshing = false
        }

        swipeRefreshLayout = view.findViewById(ViewIds.swipeRefreshInNavigation)

        return view
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeProfileListener(this)
        EventDispatcher.getInstance().removeNavigationRefreshListener(this)
        super.onDestroy()
    }

    /**
     * Posts to the UI thread. Nothing happens when the fragment has no activity, and
     * populateNavigation runs only while the view exists.
     */
    override fun onProfileChanged() {
        activity?.runOnUiThread {
            if (view != null) populateNavigation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateNavigation()
    }

    override fun onNavigationRefreshed() {
        // The spinner and the list are updated on the UI thread, only while the view exists.
        activity?.runOnUiThread {
            if (view != null) {
                swipeRefreshLayout.isRefreshing = false
                populateNavigation()
            }
        }
    }

    /**
     * The spinner reset needs the view, but the error message needs only the fragment to be added,
     * so the message can appear without a view.
     */
    override fun onNavigationError() {
        activity?.runOnUiThread {
            if (view != null) swipeRefreshLayout.isRefreshing = false
            if (isAdded) showError(getString(R.string.generic_error))
        }
    }

    /**
     * Dispatches on the item's title resource. Nothing happens when context is null, and any title
     * not matched below opens CustomPageActivity.
     */
    override fun onNavigationItemClick(navitagion: NavigationItem) {
        context?.let {
            when (navitagion.getTitleRes()) {
                R.string.contact_us -> startActivity(Intent(context, ContactUsActivity::class.java))
                R.string.downloads -> startActivity(Intent(context, DownloadActivity::class.java))
                // The Intercom user is updated before the choice; useIntercom then picks either
                // the Intercom help center or CrispActivity.
                R.string.help_support -> {
                    MobifyApplication.getInstance().updateIntercomUser()
                    if (MobifyApplication.getInstance().useIntercom()) {
                        Intercom.client().setLauncherVisibility(Intercom.VISIBLE)
                        Intercom.client().displayHelpCenter()
                    } else {
                        startActivity(Intent(context, CrispActivity::class.java))
                    }
                }
                R.string.history -> startActivity(Intent(context, HistoryActivity::class.java))
                // Invitations and organizations share one destination, as do password_update and
                // title_my_data below.
                R.string.invitations, R.string.organizations -> startActivity(Intent(context, OrganizationsActivity::class.java))
                // Logout asks for confirmation first: only the positive button calls
                // MobifyApplication.logout, while the negative one just dismisses the dialog.
                R.string.logout -> {
                    val logout = AlertDialog.Builder(context!!)
                    logout.setTitle(R.string.attention)
                    logout.setMessage(R.string.logout_message)
                    logout.setPositiveButton(R.string.yes) { _, _ -> MobifyApplication.getInstance().logout() }
                    logout.setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                    val dialogContactsDelete = logout.create()
                    showDialog(dialogContactsDelete)
                }
                R.string.menu_donation -> startActivity(Intent(context, DonationActivity::class.java))
                R.string.my_connections -> startActivity(Intent(context, MyConnectionsActivity::class.java))
                R.string.networks -> startActivity(Intent(context, ProfileNetworksActivity::class.java))
                R.string.notifications -> startActivity(Intent(context, ProfileNotificationsActivity::class.java))
                R.string.password_update -> startActivity(Intent(context, ProfileMyDataActivity::class.java))
                R.string.publications -> startActivity(Intent(context, PublicationsActivity::class.java))
                R.string.rumors -> startActivity(Intent(context, RumorsActivity::class.java))
                R.string.scores_and_achievements -> startActivity(Intent(context, AchievementsActivity::class.java))
                R.string.title_my_data -> startActivity(Intent(context, ProfileMyDataActivity::class.java))
                else -> {
                    // The title resource value itself is widened to Long and passed to
                    // CustomPageActivity in the "PAGE_PARAM" extra.
                    val intent = Intent(context, CustomPageActivity::class.java)
                    intent.putExtra("PAGE_PARAM", navitagion.getTitleRes().toLong())
                    startActivity(intent)
                }
            }
        }
    }

    companion object {
        /**
         * Plain factory; no arguments are set on the new instance.
         */
        fun createFragment(): NavigationFragment {
            return NavigationFragment()
        }
    }

}

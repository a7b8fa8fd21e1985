/*
 * Displays connection figures for one organization chosen from the active organizations stored
 * locally, and lets the user switch among them through a horizontal picker. onCreate builds the
 * organization list, restores the last choice from shared preferences and calls
 * selectOrganizationById, which loads the row and hands it to showOrganization to fill the header
 * and save the id. setupTabs then rebuilds the tab strip, and showTabFragment swaps in the
 * connections or invitations fragment for the selected organization. The activity registers with
 * the event dispatcher in onCreate and removes itself in onDestroy, and onMembersLoaded refreshes
 * the header in between.
 */
package media.talkative.mobify.views.myConnections

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import app.events.EventDispatcher
import app.organization.events.OrganizationListener
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseCollapsingToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.AccountInvitation
import media.talkative.mobify.models.Organization
import media.talkative.mobify.utilities.ThemeDrawables
import media.talkative.mobify.views.organization.OrganizationAdapter

/**
 * Shows the connection figures of the selected organization, with tabs for
 * its connections and invitations and a picker to switch organizations.
 */
class MyConnectionsActivity : BaseCollapsingToolbarActivity(), TabLayout.OnTabSelectedListener,
    OrganizationAdapter.OrganizationSelectListener, OrganizationListener {
    /**
     * These values serve both as tab positions and as the keys showTabFragment switches on, so
     * connections must stay 0 and invitations 1 to match the order setupTabs adds the tabs.
     */
    private val tabConnectionsIndex = 0
    private val tabInvitationsIndex = 1
    /**
     * Set in onCreateOptionsMenu and null until the menu is built, so every use goes through a
     * safe call.
     */
    private var menuClose: MenuItem? = null
    /**
     * Assigned in onCreate before any read; holds the active organizations offered in the picker.
     */
    private lateinit var orgs: List<Organization>
    private var organizationAdapter: OrganizationAdapter? = null
    private var selectedOrganization: Organization? = null
    /**
     * Last fragment built by showTabFragment; it keeps its value across calls.
     */
    private var currentFragment: Fragment? = null

    override fun onRetry() {
        hideLoadingSpinner()
    }

    override fun onEmpty() {
        // needed for interface
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        if (!isLoading) showLoadingSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_connections)

        // get member changes
        EventDispatcher.getInstance().addOrganizationListener(this)

        // set action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Inflating with attachToRoot false returns the header view itself, which is then added to
        // collapsing_content explicitly; passing the parent still lets its layout params apply.
        findViewById<LinearLayout>(ViewIds.collapsing_content).addView(
            layoutInflater.inflate(
                R.layout.view_actionbar_my_connections,
                findViewById<LinearLayout>(ViewIds.collapsing_content),
                false
            )
        )

        findNavigationView()

        // get organizations
        val currentOrganizationId = ThemeDrawables.getCurrentOrganizationId(MobifyApplication.getInstance())

        // The first matching case picks the query: an id from ThemeDrawables wins, then the
        // restricted id from resources, then the aggregated id. Only when none applies are all
        // active organizations without a custom app listed by name. Each of the first three
        // filters on a single id.
        orgs = when {
            currentOrganizationId != null -> Organization.find(
                Organization::class.java,
                "m_status=? and id=?",
                arrayOf("active", currentOrganizationId.toString()),
                null,
                "m_name ASC",
                null
            )
            resources.getBoolean(R.bool.hasRestrictOrganization) -> Organization.find(
                Organization::class.java,
                "m_status=? and id=?",
                arrayOf("active", resources.getInteger(R.integer.restrictedOrganizationId).toString()),
                null,
                "m_name ASC",
                null
            )
            resources.getBoolean(R.bool.hasAggregateOrganization) -> Organization.find(
                Organization::class.java,
                "m_status=? and id=?",
                arrayOf("active", resources.getInteger(R.integer.aggregatedOrganizationId).toString()),
                null,
                "m_name ASC",
                null
            )
            else -> Organization.find(
                Organization::class.java,
                "m_status=? and m_custom_app=0",
                arrayOf("active"),
                null,
                "m_name ASC",
                null
            )
        }

        // With zero or one organization there is nothing to switch to, so the change link and its
        // separator are hidden.
        if (orgs.size <= 1) {
            findViewById<CustomTextView>(ViewIds.txt_change_organization).visibility = View.GONE
            findViewById<View>(ViewIds.view_change_org_separator).visibility = View.GONE
        } else {
            findViewById<CustomTextView>(ViewIds.txt_change_organization).visibility = View.VISIBLE
            findViewById<View>(ViewIds.view_change_org_separator).visibility = View.VISIBLE
        }

        // Opens the picker over the figures and reveals the close item; onOptionsItemSelected and
        // onOrganizationSelected undo these three changes.
        findViewById<CustomTextView>(ViewIds.txt_change_organization).setOnClickListener {
            findViewById<RelativeLayout>(ViewIds.layout_select_org).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.layout_connections_org).visibility = View.INVISIBLE
            menuClose?.isVisible = true
        }

        val prefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
        // An id from ThemeDrawables overrides the saved choice; otherwise the last selection is
        // read back, falling back to the first listed organization. With no active organization
        // there is nothing to show, so the screen finishes.
        if (orgs.isEmpty()) {
            finish()
            return
        }
        // The saved value is read only when ThemeDrawables gives no id; the default orgs[0].id
        // covers a first visit with nothing saved.
        val currentOrg = currentOrganizationId ?: prefs.getLong("CONNECTIONS_ORG_SELECTED", orgs[0].id)

        val rvLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ViewIds.rv_connections_orgs).layoutManager = rvLayoutManager
        // The adapter receives the chosen id so it can mark that organization in the horizontal
        // picker.
        organizationAdapter = OrganizationAdapter(this, orgs, currentOrg)
        findViewById<RecyclerView>(ViewIds.rv_connections_orgs).adapter = organizationAdapter

        // A saved id may point at an organization that is no longer active; then the first listed
        // one is saved and tried instead. If the failing id already was the first, no retry
        // happens, selectedOrganization stays null and the screen finishes below.
        if (!selectOrganizationById(currentOrg)) {
            if (currentOrg != orgs[0].id) {
                prefs.edit().putLong("CONNECTIONS_ORG_SELECTED", orgs[0].id).apply()
                selectOrganizationById(orgs[0].id)
            }
        }
        if (selectedOrganization == null) finish()
        else {
            setupTabs(tabConnectionsIndex)
            // setupTabs adds tabs only when invitationTotal is above zero, so a total of 0 gives
            // no tabs and the invitations fragment is shown directly; otherwise the connections
            // fragment is shown.
            showTabFragment(if (selectedOrganization!!.invitationTotal == 0) tabInvitationsIndex else tabConnectionsIndex)
        }
    }

    // Locates the toolbar's navigation button through its content description.
    private fun findNavigationView(): View? {
        // When the toolbar has no navigation description, the temporary text navigationIcon is
        // assigned so the button can be found by content description, and it is cleared again
        // afterwards; an existing description is reused unchanged.
        val hasNoDescription = TextUtils.isEmpty(findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription)
        var navigationIcon: String = "navigationIcon"
        if (!hasNoDescription) {
            navigationIcon = findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription.toString()
        }
        findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription = navigationIcon
        val potentialViews = ArrayList<View>()
        findViewById<Toolbar>(ViewIds.toolbar).findViewsWithText(
            potentialViews,
            navigationIcon,
            View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION
        )
        // Returns the first match, or null when no view carries that description.
        var navigationIconView: View? = null
        if (potentialViews.size > 0) {
            navigationIconView = potentialViews[0]
        }
        if (hasNoDescription) {
            findViewById<Toolbar>(ViewIds.toolbar).navigationContentDescription = null
        }
        return navigationIconView
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.context, menu)
        menuClose = menu?.findItem(R.id.close)
        // SRC_IN paints the close icon in the theme's primary color while keeping its shape; the
        // item starts hidden until the picker is opened.
        menuClose?.icon?.setColorFilter(
            ThemeDrawables.resolvePrimaryColor(this, R.color.colorAccent),
            PorterDuff.Mode.SRC_IN
        )
        menuClose?.isVisible = false
        return true
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeOrganizationListener(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Closing the picker restores the figures and hides the item itself; returning true
            // marks the event handled.
            R.id.close -> {
                findViewById<RelativeLayout>(ViewIds.layout_select_org).visibility = View.INVISIBLE
                findViewById<LinearLayout>(ViewIds.layout_connections_org).visibility = View.VISIBLE
                menuClose?.isVisible = false
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Member updates of the selected organization also refresh the header figures, but tabs are
     * left as they are.
     */
    override fun onMembersLoaded(org: Organization?, invitations: List<AccountInvitation>) {
        // Updates for other organizations, or with a null org, are ignored; the incoming object
        // replaces the cached one so later tab setups read its totals.
        if (org != null && org.id == selectedOrganization?.id) {
            selectedOrganization = org
            showOrganization(org)
        }
    }

    private fun selectOrganizationById(id: Long): Boolean {
        // The id is looked up again among active rows instead of trusting the object passed in, so
        // an organization that is no longer active yields null and false. On success the header is
        // refreshed and, through showOrganization, the id is saved as the last choice.
        selectedOrganization = (
            Organization.find(
                Organization::class.java,
                "m_status=? and id=?",
                "active", id.toString()
            )
        ).firstOrNull()
        selectedOrganization?.let { showOrganization(it) }
        if (selectedOrganization == null) return false
        return true
    }

    private fun showOrganization(organization: Organization) {
        val prefs = MobifyApplication.getInstance().getSharedPreferences("LoginPersistence", Context.MODE_PRIVATE)
        // The light grey color stands in both while the avatar loads and when it fails to load.
        val glideRequest = Picasso.with(this)
            .load(organization.avatar)
        glideRequest.error(R.color.textLightGrey)
        glideRequest.placeholder(R.color.textLightGrey)
        glideRequest.into(findViewById<CircleImageView>(ViewIds.img_organization))
        findViewById<TextView>(ViewIds.txt_organization).text = organization.name

        // Each display saves the id, so the next visit restores whichever organization was last
        // shown.
        prefs.edit().putLong("CONNECTIONS_ORG_SELECTED", organization.id).apply()

        // Numbers use the device locale with grouping, e.g. 12345 shows as 12,345 in English and
        // 12.345 in German.
        findViewById<TextView>(ViewIds.txt_total_connections).text =
            String.format(Locale.getDefault(), "%,d", organization.invitationTotal)
        // The singular label is used only for exactly 1; a total of 0 and every total above 1 take
        // the plural string.
        findViewById<TextView>(ViewIds.txt_total_connections_label).text =
            getString(
                if (organization.invitationTotal == 1)
                    R.string.my_connections_connection
                else
                    R.string.my_connections_connection_many
            )
        findViewById<TextView>(ViewIds.txt_connections_1).text =
            String.format(Locale.getDefault(), "%,d", organization.invitationCount)
        findViewById<TextView>(ViewIds.txt_connections_2).text =
            String.format(Locale.getDefault(), "%,d", organization.invitationSecondCount)
        findViewById<TextView>(ViewIds.txt_performance).text =
            String.format(Locale.getDefault(), "%,d", organization.invitationPerformance)
    }

    /**
     * Highlights the new choice in the picker, closes it and rebuilds tabs and fragment; if the
     * row is no longer active, the lookup fails and the activity finishes.
     */
    override fun onOrganizationSelected(organization: Organization) {
        selectOrganizationById(organization.id)
        organizationAdapter?.setSelectedId(organization.id)
        findViewById<RelativeLayout>(ViewIds.layout_select_org).visibility = View.INVISIBLE
        findViewById<LinearLayout>(ViewIds.layout_connections_org).visibility = View.VISIBLE
        menuClose?.isVisible = false
        if (selectedOrganization == null) finish()
        else {
            setupTabs(tabConnectionsIndex)
            showTabFragment(if (selectedOrganization!!.invitationTotal == 0) tabInvitationsIndex else tabConnectionsIndex)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // needed for interface
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // needed for interface
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A tab's position maps straight to a fragment index because the tabs are added at
        // positions 0 and 1.
        tab?.let { showTabFragment(it.position) }
    }

    private fun setupTabs(fragmentIndex: Int) {
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Clearing first keeps repeated calls, such as on each organization switch, from stacking
        // duplicate tabs.
        tabLayout.removeAllTabs()
        // Tabs exist only for a selected organization with a positive invitationTotal; with 0 or
        // no selection the strip stays empty and setHasTabs(false) is passed.
        if (selectedOrganization != null && selectedOrganization!!.invitationTotal > 0) {
            val connectionsTab = tabLayout.newTab().setText(getString(R.string.my_connections_connections))
            val invitationsTab = tabLayout.newTab().setText(getString(R.string.my_connections_invitation))
            tabLayout.addTab(connectionsTab, tabConnectionsIndex)
            tabLayout.addTab(invitationsTab, tabInvitationsIndex)
            tabLayout.addOnTabSelectedListener(this)
            if (fragmentIndex == tabConnectionsIndex) connectionsTab.select() else invitationsTab.select()
            setHasTabs(true)
        } else setHasTabs(false)
    }

    private fun showTabFragment(fragmentIndex: Int) {
        // Both fragments receive the current selectedOrganization, so it must be set before this
        // call. An index other than 0 or 1 leaves currentFragment as it was, so the previous
        // fragment is committed again, or the activity finishes if none was ever built.
        if (fragmentIndex == tabConnectionsIndex) currentFragment =
            MyConnectionsConnsFragment.newInstance(selectedOrganization)
        else if (fragmentIndex == tabInvitationsIndex)
            currentFragment =
                MyConnectionsInvitationFragment.newInstance(selectedOrganization)

        if (currentFragment == null) finish()
        else {
            // replace removes whatever fragment sits in the container, so one tab's content is
            // attached at a time.
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, currentFragment!!).commit()
        }
    }
}

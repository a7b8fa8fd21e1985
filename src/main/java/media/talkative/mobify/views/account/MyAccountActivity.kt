/*
 * Shows the account menu as a list and opens the matching profile screen when an entry is tapped.
 * onCreate builds a NavigationAdapter from a heading string, the four entries from
 * getNavigationItems and this activity as the click listener. Taps come back to
 * onNavigationItemClick, which picks the target screen by the entry's title resource.
 */
package media.talkative.mobify.views.account

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import app.ui.navigation.NavigationItem
import navigation.menu.header.NavigationAdapter
import navigation.menu.header.NavigationAdapter.OnNavigationItemClickListener

import kotlinx.android.synthetic.main.activity_my_account.*

import media.talkative.mobify.R
import media.talkative.mobify.activities.ProfileMyDataActivity
import media.talkative.mobify.activities.ProfileNetworksActivity
import media.talkative.mobify.activities.ProfileNotificationsActivity
import media.talkative.mobify.activities.ProfileUpdatePasswordActivity
import media.talkative.mobify.base.BaseAccountCollapsingActivity

class MyAccountActivity :
    BaseAccountCollapsingActivity(),
    OnNavigationItemClickListener {

    private lateinit var adapter: NavigationAdapter

    /**
     * Each entry's title resource also serves as its key in onNavigationItemClick, so a new entry
     * here needs a matching branch there or tapping it does nothing.
     */
    fun getNavigationItems(): ArrayList<NavigationItem> {
        val arrayList = ArrayList<NavigationItem>()
        arrayList.add(NavigationItem(R.string.title_my_data, R.drawable.ic_item_members, null))
        arrayList.add(NavigationItem(R.string.password_update, R.drawable.ic_item_password, null))
        arrayList.add(NavigationItem(R.string.networks, R.drawable.ic_item_networks, null))
        arrayList.add(NavigationItem(R.string.notifications, R.drawable.ic_item_notifications, null))
        return arrayList
    }

    override fun onNavigationItemClick(navitagion: NavigationItem) {
        // Branches on the title resource id, not on list position; an id with no branch gives
        // null, and no screen is started.
        val intent: Intent? =
                when (navitagion.getTitleRes()) {
                    R.string.networks -> Intent(this, ProfileNetworksActivity::class.java)
                    R.string.notifications -> Intent(this, ProfileNotificationsActivity::class.java)
                    R.string.password_update -> Intent(this, ProfileUpdatePasswordActivity::class.java)
                    R.string.title_my_data -> Intent(this, ProfileMyDataActivity::class.java)
                    else -> null
                }
        if (intent != null) {
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The heading is resolved with getString here, so the adapter receives plain text rather
        // than a resource id.
        adapter =
                NavigationAdapter(
                        getString(R.string.title_my_account),
                        getNavigationItems(),
                        this
                )
        // The layout manager and adapter are both set before the list can show any rows.
        rv_navigation.layoutManager = LinearLayoutManager(this)
        rv_navigation.adapter = adapter
    }
}

/*
 * Adds a horizontal strip of ranking summaries, the user's avatar and a My Account button to the
 * collapsing toolbar of subclass screens. Setting the content view triggers initData, which
 * inflates the navigation view into collapsing_content, attaches an empty adapter, and fills it
 * and the avatar only when a login exists. The rankings property rebuilds its whole list from the
 * local SugarRecord database on every read, so each reload re-queries. The activity registers with
 * EventDispatcher in onCreate and unregisters in onDestroy, and profile or ranking change events
 * redraw on the UI thread.
 */
package media.talkative.mobify.base

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.orm.SugarRecord
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.view_actionbar_navigation.*
import media.talkative.mobify.R
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.Ranking
import media.talkative.mobify.models.RankingAccount
import media.talkative.mobify.models.RankingPlaces
import media.talkative.mobify.utilities.ThemeDrawables
import media.talkative.mobify.views.account.MyAccountActivity
import media.talkative.mobify.views.ranking.RankingActivity
import app.events.EventDispatcher
import app.events.profile.ProfileChangeListener
import app.events.ranking.RankingChangeListener
import app.ui.navigation.NavigationRankingAdapter

abstract class BaseNavigationCollapsingActivity : BaseCollapsingToolbarActivity(), NavigationRankingAdapter.NavigationRankingClickListener, ProfileChangeListener, RankingChangeListener {

    private lateinit var mAdapter: NavigationRankingAdapter

    /**
     * Computed anew on each access. The organization filter is picked in order: the current
     * organization id if one is set, else the resource-configured restricted id when
     * hasRestrictOrganization is true, else every active organization with m_custom_app=0; all
     * three sort by m_name.
     */
    private val rankings: ArrayList<RankingPlaces>
        get() {
            val rankings = ArrayList<RankingPlaces>()
            val organizations: List<Organization>
            val mApplication = MobifyApplication.getInstance()
            val currentOrganizationId = ThemeDrawables.getCurrentOrganizationId(mApplication)
            if (currentOrganizationId != null) {
                organizations = SugarRecord.find(Organization::class.java, "m_status=? and id=?", arrayOf("active", currentOrganizationId.toString()), null, "m_name ASC", null)
            } else if (resources.getBoolean(R.bool.hasRestrictOrganization)) {
                organizations = SugarRecord.find(Organization::class.java, "m_status=? and id=?", arrayOf("active", resources.getInteger(R.integer.restrictedOrganizationId).toString()), null, "m_name ASC", null)
            } else {
                organizations = SugarRecord.find(Organization::class.java, "m_status=? and m_custom_app=0", arrayOf("active"), null, "m_name ASC", null)
            }

            // Only the first opened Ranking of an organization and that ranking's first
            // RankingAccount are used; organizations lacking either are skipped. An exception ends
            // the loop silently but keeps the entries already added.
            try {
                for (organization in organizations) {
                    val rankingPlaces = RankingPlaces()

                    val rankingList: List<Ranking>
                    rankingList = SugarRecord.find(Ranking::class.java, "m_organization = ? and m_status = ?", organization.id.toString(), "opened")
                    if (rankingList.size > 0) {
                        val ranking = rankingList[0]
                        val rankingAccountList: List<RankingAccount>
                        rankingAccountList = SugarRecord.find(RankingAccount::class.java, "m_ranking = ?", ranking.id.toString())
                        if (rankingAccountList.size > 0) {
                            val rankingAccount = rankingAccountList[0]
                            rankingPlaces.organization = organization
                            rankingPlaces.ranking = ranking
                            rankingPlaces.rankingAccount = rankingAccount
                            rankingPlaces.places.addAll(rankingAccount.accounts)

                            val badges: List<Badge>
                            // Groups the organization's badges by a key cut from the badge string
                            // split on "-": the middle token when there are more than two, else
                            // the first. For example, "a-b-c" is keyed "b" and "a-b" is keyed "a";
                            // trailing empty tokens are dropped first, so "a-b-" also gives "a".
                            val badgesMap = HashMap<String, MutableList<Badge>>()
                            badges = SugarRecord.find(Badge::class.java, "m_organization = ?", organization.id.toString())
                            for (badge in badges) {
                                if (badge.badgeType != null && badge.badgeType.badge != null) {
                                    val tokens = badge.badgeType.badge.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    if (tokens.isNotEmpty()) {
                                        val key_ = if (tokens.size > 2) tokens[1] else tokens[0]
                                        val listBadges = badgesMap.getOrPut(key_) { ArrayList() }
                                        listBadges.add(badge)
                                    }
                                }
                            }

                            rankingPlaces.badges = badges
                            rankingPlaces.badgesMap = badgesMap

                            rankings.add(rankingPlaces)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            // With no comparator given, this uses RankingPlaces' own natural ordering.
            rankings.sort()

            return rankings
        }

    /**
     * Replaces the adapter's data with a freshly queried list; mAdapter must already be set by
     * initData.
     */
    private fun loadRankings() {
        mAdapter.setDataset(this.rankings)
    }

    /**
     * The adapter starts empty, so without a login the strip shows nothing until a ranking change
     * event reloads it.
     */
    fun initData() {
        findViewById<LinearLayout>(R.id.collapsing_content).addView(layoutInflater.inflate(R.layout.view_actionbar_navigation, findViewById<LinearLayout>(R.id.collapsing_content), false))

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        rv_navigation_rankings.layoutManager = linearLayoutManager
        mAdapter = NavigationRankingAdapter(this, ArrayList())
        rv_navigation_rankings.adapter = mAdapter

        val mApplication = MobifyApplication.getInstance()

        val userData = mApplication.login
        if (userData != null) {
            val account = userData.account
            val profile = account.profile

            // Loading is gated on fullAvatar being non-null, while the image itself comes from
            // avatar; the placeholder shows until Picasso finishes.
            if (profile.fullAvatar != null) {
                Picasso.with(this)
                        .load(profile.avatar)
                        .placeholder(R.drawable.item_user)
                        .into(photo_holder)
            }

            loadRankings()
        }

        btn_my_account.setOnClickListener {
            val intent = Intent(this@BaseNavigationCollapsingActivity, MyAccountActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Registration here is paired with removal in onDestroy so the dispatcher does not keep
     * calling a destroyed activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventDispatcher.getInstance().addProfileListener(this)
        EventDispatcher.getInstance().addRankingChangeListener(this)
    }


    override fun onDestroy() {
        EventDispatcher.getInstance().removeProfileListener(this)
        EventDispatcher.getInstance().removeRankingChangeListener(this)

        // Listeners are removed before the superclass teardown runs.
        super.onDestroy()
    }

    /* ---- NavigationRankingClickListener implemented methods ---- */

    override fun onNavigationRankingClick(rankingPlaces: RankingPlaces) {
        // Opens the ranking screen on its first tab for the tapped ranking's id, flagged as coming
        // from a notification.
        val intent = Intent(this@BaseNavigationCollapsingActivity, RankingActivity::class.java)
        intent.putExtra("tab_initial_param", 0)
        intent.putExtra("from_notification", true)
        intent.putExtra("ranking_id", rankingPlaces.ranking.id)
        startActivity(intent)

    }

    /* ---- ProfileChangeListener implemented methods ---- */

    override fun onProfileChanged() {
        // Views are touched here, so the work is posted to the UI thread; it repeats initData's
        // avatar logic and does nothing without a login.
        runOnUiThread {
            val mApplication = MobifyApplication.getInstance()

            val userData = mApplication.login
            if (userData != null) {
                val account = userData.account
                val profile = account.profile

                if (profile.fullAvatar != null) {
                    Picasso.with(this@BaseNavigationCollapsingActivity)
                            .load(profile.avatar)
                            .placeholder(R.drawable.item_user)
                            .into(photo_holder)
                }
            }
        }
    }

    /* ---- RankingChangeListener implemented methods ---- */

    override fun onRankingChanged() {
        // The database query behind rankings also runs on the UI thread here.
        runOnUiThread { loadRankings() }
    }

    /**
     * initData runs right after every layout is set, so each call adds another navigation view to
     * collapsing_content.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        initData()
    }
}

/*
 * Fills the collapsing toolbar of ranking screens with an organization header, a total score, an
 * optional ranking score and up to three badge images. loadRankingData inflates
 * view_actionbar_ranking into collapsing_content, stores its arguments in fields, fills the views
 * and then calls loadBadges. That call decides badge visibility and turns on the click that opens
 * OrgAchievementsActivity with the stored rankingPlaces. Subclasses can turn that click off or on
 * again with disableBadgesClick and enableBadgesClick, but only after loadRankingData has inflated
 * the badge views.
 */
package media.talkative.mobify.base

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.view_actionbar_ranking.*
import media.talkative.mobify.R
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.RankingPlaces
import media.talkative.mobify.views.achievement.OrgAchievementsActivity

abstract class BaseRankingCollapsingActivity : BaseCollapsingToolbarActivity() {

    /**
     * These fields are written only by loadRankingData and read later by the badge loaders and the
     * click listener.
     */
    private var organization: Organization? = null
    private var badges: List<Badge>? = null
    private var rankingPlaces: RankingPlaces? = null

    fun disableBadgesClick() {
        layout_badges.setOnClickListener(null)
    }

    fun enableBadgesClick() {
        layout_badges.setOnClickListener {
            val intent = Intent(this@BaseRankingCollapsingActivity, OrgAchievementsActivity::class.java)
            // Passes whatever rankingPlaces is stored when the tap happens, which may be null if
            // loadRankingData received null.
            intent.putExtra("ranking_place_param", rankingPlaces)
            startActivity(intent)
        }
    }

    /**
     * Shows the badge at the given index, or hides the slot when the list is too short. For
     * example, with two badges, index 2 is set to GONE. The grey fill is set first, so a slot
     * keeps that colour when no image URL exists or Picasso fails.
     */
    private fun loadBadge(position: Int, imgBadge: CircleImageView) {
        var mBadges: List<Badge>? = null
        if (badges != null && badges!!.size > position) {
            mBadges = badges

            val badge = mBadges!![position]

            imgBadge.visibility = View.VISIBLE
            imgBadge.setImageResource(R.color.textLightGrey)

            if (badge.badgeType != null && badge.badgeType.image != null) {
                if (!badge.badgeType.image.isEmpty()) {
                    Picasso.with(this)
                            .load(mBadges[position].badgeType.image)
                            .placeholder(R.color.textLightGrey)
                            .error(R.color.textLightGrey)
                            .into(imgBadge)
                }
            }
        } else {
            imgBadge.visibility = View.GONE
        }
    }

    /**
     * With a non-empty list, the row is shown and made clickable and three slots are filled; the
     * extra indicator appears only above three badges. Null or empty lists hide the row and show
     * the placeholder but leave any earlier click listener in place.
     */
    private fun loadBadges() {
        if (badges != null && !badges!!.isEmpty()) {
            layout_badges.visibility = View.VISIBLE
            enableBadgesClick()
            txt_badges_placeholder.visibility = View.INVISIBLE

            loadBadge(0, img_badge1)
            loadBadge(1, img_badge2)
            loadBadge(2, img_badge3)

            if (badges!!.size > 3) {
                layout_extra_badges.visibility = View.VISIBLE
            } else {
                layout_extra_badges.visibility = View.GONE
            }
        } else {
            layout_badges.visibility = View.INVISIBLE
            txt_badges_placeholder.visibility = View.VISIBLE
        }
    }

    /**
     * Each call inflates and appends another header view, so it is meant to be called once per
     * screen.
     */
    fun loadRankingData(rankingPlaces: RankingPlaces?, organization: Organization?, badges: List<Badge>?) {
        findViewById<LinearLayout>(R.id.collapsing_content).addView(layoutInflater.inflate(R.layout.view_actionbar_ranking, findViewById<LinearLayout>(R.id.collapsing_content), false))

        this.rankingPlaces = rankingPlaces
        this.organization = organization

        this.badges = badges

        // A grey background stands in whenever the organization, its avatar URL or that URL's text
        // is missing.
        if (organization != null) {
            val avatarUrl = organization.avatar
            if (avatarUrl != null) {
                if (avatarUrl.isNotEmpty()) {
                    Picasso.with(this)
                            .load(avatarUrl)
                            .into(img_organization)
                } else {
                    img_organization.setBackgroundColor(resources.getColor(R.color.textLightGrey))
                }
            } else {
                img_organization.setBackgroundColor(resources.getColor(R.color.textLightGrey))
            }
        } else {
            img_organization.setBackgroundColor(resources.getColor(R.color.textLightGrey))
        }

        val name = organization?.name
        txt_organization.text = if (name != null && !name.isEmpty()) name else "---"

        // Points are parsed from text, and any parse failure or null leaves 0; for example, "12"
        // shows 12 and "abc" shows 0.
        var pointsInt = 0
        try {
            val pointsOrg = organization?.points ?: "0"
            pointsInt = Integer.valueOf(pointsOrg)
        } catch (e: Exception) {
        }

        txt_total_score.text = String.format(getString(R.string.new_score_short), pointsInt)

        // The ranking score row is shown only when a ranking is given.
        layout_score_ranking.visibility = if (rankingPlaces != null) View.VISIBLE else View.GONE
        if (rankingPlaces != null) {
            var pointsRankingInt = 0
            try {
                // A null rankingAccount or points makes the non-null assertion throw, which is
                // swallowed, so the score stays 0.
                pointsRankingInt = rankingPlaces.rankingAccount?.points!!.toInt()
            } catch (e: Exception) {
            }

            txt_ranking_score.text = String.format(getString(R.string.new_score_short), pointsRankingInt)
        }

        loadBadges()
    }
}

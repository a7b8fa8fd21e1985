/*
 * Drives a RecyclerView list of organizations with one header row at position 0, followed by one
 * card for each organization in the current filtered list. The full list and the filtered list
 * start as the same ArrayList. filter builds a new filtered list from text matches, while
 * updateStatus edits entries of the full list; both end with notifyDataSetChanged so
 * onBindViewHolder redraws. Binding picks the action button's state from each organization's
 * status. Clicks reach the OrganizationListener through shared listeners that read the
 * organization from the button tag, or, for detail and badges, through the holder's organization
 * field.
 */
package app.organization.adapter

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.resources.ViewIds
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.components.CustomRelativeLayout
import media.talkative.mobify.models.Badge
import media.talkative.mobify.models.Organization
import media.talkative.mobify.utilities.StringUtils
import media.talkative.mobify.utilities.ThemeDrawables

/**
 * The dataset list is stored by reference as both the full list and the filtered list; it is not
 * copied.
 */
class OrganizationsAdapter(dataset: ArrayList<Organization>, val listener: OrganizationListener) : RecyclerView.Adapter<OrganizationsAdapter.ViewHolder>() {
    private var organizations: ArrayList<Organization> = dataset
    /**
     * Holds the rows shown after the header. It is the same list object as organizations until
     * filter gets non-null text, and onBindViewHolder compares the two sizes to decide whether a
     * filter is narrowing the list.
     */
    private var filteredOrganizations: ArrayList<Organization> = dataset

    /**
     * Enter and exit come from the shared action button listeners; detail and badges come from the
     * holder's own click handlers.
     */
    interface OrganizationListener {
        fun onExitClick(organization: Organization)
        fun onDetailClick(organization: Organization)
        fun onBadgesClick(organization: Organization)
        fun onEnterClick(organization: Organization)
    }

    class ViewHolder(listener: OrganizationListener, view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
        /**
         * Assigned by onBindViewHolder on every bind. The click handlers read it at click time, so
         * a click before the first bind would hit an uninitialized lateinit property.
         */
        lateinit var organization: Organization

        init {
            // Only card rows get handlers, because the header layout has no such views. Handlers
            // are attached once per holder and stay correct across recycling because they read
            // organization when clicked.
            if (viewType == TYPE_CELL) {
                view.findViewById<CustomButton>(ViewIds.button_detail).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener.onDetailClick(organization!!)
                    }
                })

                view.findViewById<LinearLayout>(ViewIds.layout_badges).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener.onBadgesClick(organization!!)
                    }
                })
            }
        }
    }

    /**
     * Points both lists at the same new list, which clears any active filter.
     */
    fun setOrganizations(organizations: ArrayList<Organization>) {
        this.organizations = organizations
        this.filteredOrganizations = organizations
        notifyDataSetChanged()
    }

    /**
     * Position 0 is always the header; every other position p maps to filteredOrganizations[p -
     * 1].
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_CELL
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationsAdapter.ViewHolder {
        val view = when (viewType) {
            TYPE_HEADER -> LayoutInflater.from(parent.context).inflate(R.layout.item_header_organization, parent, false)
            else -> LayoutInflater.from(parent.context).inflate(R.layout.card_profile_organization, parent, false)

        }
        return ViewHolder(listener, view, viewType)
    }

    /**
     * Read once when the adapter is created. In the active branch, the organization with this id
     * gets a disabled exit button.
     */
    private val organizationId: Int = if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization)) {
            MobifyApplication.getInstance().getResources().getInteger(R.integer.restrictedOrganizationId)
        } else {
            MobifyApplication.getInstance().getResources().getInteger(R.integer.defaultOrganizationId)
        }

    override fun getItemCount(): Int {
        // The header counts as one row, so three matches give four items, and an empty filtered
        // list still gives 1, which the header binding treats as no results.
        return filteredOrganizations.size + 1 //one for the header
    }

    @Synchronized
    fun filter(text: String?) {
        // Null restores the full list. Any non-null text, even an empty one, builds a new list; an
        // empty string is contained in every name, so every organization is kept, the sizes stay
        // equal and the header shows the default title.
        if (text != null) {
            filteredOrganizations = ArrayList<Organization>()
            for (organization in organizations) {
                // Case-insensitive substring test against the name, and against tags, subtitle and
                // description only when they are not null; a match on several fields still adds
                // the organization once.
                if (organization.name.toLowerCase().contains(text.toLowerCase())
                        || organization.tags != null && organization.tags.toLowerCase().contains(text.toLowerCase())
                        || organization.subtitle != null && organization.subtitle.toLowerCase().contains(text.toLowerCase())
                        || organization.description != null && organization.description.toLowerCase().contains(text.toLowerCase())) {
                    filteredOrganizations.add(organization)
                }
            }
        } else {
            filteredOrganizations = organizations
        }

        notifyDataSetChanged()
    }

    /**
     * Looks up by id in the full list and copies only the status from the first match. The
     * filtered list holds the same Organization objects, so the change also shows while filtered.
     * The adapter redraws even when no id matched.
     */
    fun updateStatus(organization: Organization) {
        for (it in organizations.withIndex()) {
            if (it.value.id == organization.id) {
                organizations[it.index].status = organization.status
                break
            }
        }
        notifyDataSetChanged()
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: OrganizationsAdapter.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)

        if (viewType == TYPE_CELL) {
            // Minus one skips the header row.
            val organization = filteredOrganizations[position - 1]
            holder.organization = organization

            // When the restrict setting hides the button, it is still configured below.
            holder.itemView.findViewById<CustomButton>(ViewIds.button_action).visibility =
                    if (MobifyApplication.getInstance().getResources().getBoolean(R.bool.hasRestrictOrganization))
                        View.GONE else View.VISIBLE

            // The tag tells the shared enter and exit listeners which organization was clicked.
            // The listener is cleared because recycled holders keep the old one, and the pending
            // and fallback branches set none.
            holder.itemView.findViewById<CustomButton>(ViewIds.button_action).tag = organization
            holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(null)

            // Each branch sets enabled state, text, listener and style, and returns whether the
            // score and badge area is shown. Enabled is set before styling because styleExitButton
            // picks its colors from isEnabled.
            val mayShowScore = when (organization.status) {
                null -> {
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = true
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(onEnterClickListener)
                    styleEnterButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                    // A close type gets the invite text; any other type gets the get-in text.
                    if (organization.type == "close") {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_invite)
                    } else {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_get_in)
                    }
                    false
                }
                "active", "" -> {
                    // Leaving is blocked only for the organization whose id equals organizationId.
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = (organization.id) != this.organizationId.toLong()
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.exit)
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(onExitClickListener)
                    styleExitButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                    true
                }
                "inactive" -> {
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setEnabled(true)
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setOnClickListener(onEnterClickListener)
                    styleEnterButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                    if (organization.type == "close") {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_invite)
                    } else {
                        holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_get_in)
                    }
                    false
                }
                "pending", "queue" -> {
                    // Waiting states get a disabled button with no listener and no icon.
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).setEnabled(false)
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.organization_state_waiting)
                    styleDefaultButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                    false
                }
                else -> {
                    // Any other status shows a disabled exit button but still shows the score.
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).isEnabled = false
                    holder.itemView.findViewById<CustomButton>(ViewIds.button_action).text = MobifyApplication.getInstance().getString(R.string.exit)
                    styleExitButton(holder.itemView.findViewById<CustomButton>(ViewIds.button_action))
                    true
                }
            }

            holder.itemView.findViewById<LinearLayout>(ViewIds.layout_score).visibility = if (mayShowScore) View.VISIBLE else View.GONE

            if (mayShowScore) {

                var points = 0
                // If the conversion throws, the score stays 0.
                try {
                    points = organization.points.toInt()
                } catch (exc: Exception) {
                }

                holder.itemView.findViewById<TextView>(ViewIds.text_view_score).text = String.format(holder.itemView.findViewById<TextView>(ViewIds.text_view_score).context.getString(R.string.new_score_short), points)
                bindBadges(holder, organization.badges)
            }

            holder.itemView.findViewById<TextView>(ViewIds.text_view_organization).text = organization.name
            holder.itemView.findViewById<TextView>(ViewIds.text_view_subtitle).text = organization.subtitle
            // Subtitle and description rows collapse when empty.
            holder.itemView.findViewById<TextView>(ViewIds.text_view_subtitle).visibility = if (StringUtils.isNotEmpty(organization.subtitle)) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(ViewIds.text_view_description).text = organization.description
            holder.itemView.findViewById<TextView>(ViewIds.text_view_description).visibility = if (StringUtils.isNotEmpty(organization.description)) View.VISIBLE else View.GONE

            // With no avatar, any pending load for this view is cancelled first, so an image
            // requested for a previously bound organization cannot replace the placeholder.
            if (organization.avatar != null && !organization.avatar.isEmpty()) {
                Picasso.with(holder.itemView.findViewById<CircleImageView>(ViewIds.image_view_organization).context)
                        .load(organization.avatar)
                        .placeholder(R.drawable.item_talkative)
                        .into(holder.itemView.findViewById<CircleImageView>(ViewIds.image_view_organization))
            } else {
                Picasso.with(holder.itemView.context).cancelRequest(holder.itemView.findViewById<CircleImageView>(ViewIds.image_view_organization))
                holder.itemView.findViewById<CircleImageView>(ViewIds.image_view_organization).setImageResource(R.drawable.item_talkative)
            }

            // With details, the detail button shows and both spacers are gone; without details,
            // the button is gone and both spacers show.
            holder.itemView.findViewById<CustomButton>(ViewIds.button_detail).visibility = if (organization.hasDetails()) View.VISIBLE else View.GONE
            holder.itemView.findViewById<View>(ViewIds.space_buttons1).visibility = if (organization.hasDetails()) View.GONE else View.VISIBLE
            holder.itemView.findViewById<View>(ViewIds.space_buttons2).visibility = if (!organization.hasDetails()) View.VISIBLE else View.GONE
        } else {
            // Unequal sizes mean a filter is narrowing the list. The header then shows a result
            // count, using the singular format for exactly one result.
            if (filteredOrganizations.size != organizations.size) {
                val results = if (filteredOrganizations.size == 1) R.string.orgs_search_results_fmt_s else R.string.orgs_search_results_fmt

                // The color resource is read in its string form, and its first three characters
                // are dropped before it goes into the format, whose result is then parsed as HTML.
                val hex = holder.itemView.context.getResources().getString(R.color.textDarkGrey).substring(3)

                val resultsText = String.format(holder.itemView.context.getString(results), hex, filteredOrganizations.size)
                // API 24 and above use the overload that takes flags; older versions use the
                // one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    holder.itemView.findViewById<TextView>(ViewIds.text_view_title).text = Html.fromHtml(resultsText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    holder.itemView.findViewById<TextView>(ViewIds.text_view_title).text = Html.fromHtml(resultsText)
                }
            } else if (holder.itemView.findViewById<TextView>(ViewIds.text_view_title).context.resources.getBoolean(R.bool.hasRestrictOrganization)) {
                holder.itemView.findViewById<TextView>(ViewIds.text_view_title).text = holder.itemView.context.getString(R.string.my_invitations)
            } else {
                holder.itemView.findViewById<TextView>(ViewIds.text_view_title).text = holder.itemView.context.getString(R.string.my_organizations)
            }

            // An itemCount of 1 means only the header exists, so the title is hidden and the
            // no-result text is shown instead.
            holder.itemView.findViewById<TextView>(ViewIds.text_view_title).visibility = if (itemCount == 1) View.GONE else View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.text_view_no_result).visibility = if (itemCount == 1) View.VISIBLE else View.GONE
        }
    }

    /**
     * When the button is disabled, its text and icon turn grey; when enabled, the icon uses the
     * theme primary color. The icon sits at the right.
     */
    private fun styleExitButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_white_noborder)
        button.setTextColor(button.context.getResources().getColor(if (button.isEnabled) R.color.greenTalkative else R.color.textLightGrey))
        val drawable = ContextCompat.getDrawable(button.context, R.drawable.ic_exit)
        if (drawable != null) {
            val wrapedFilterDrawable = DrawableCompat.wrap(drawable!!)
            val color = if (button.isEnabled) ThemeDrawables.getPrimaryColor(button.getContext()) else ContextCompat.getColor(button.context, R.color.textLightGrey)
            DrawableCompat.setTint(wrapedFilterDrawable, color)
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, wrapedFilterDrawable, null)
        }
    }

    /**
     * White text with a white-tinted enter icon at the left.
     */
    private fun styleEnterButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.getResources().getColor(android.R.color.white))
        val drawable = ContextCompat.getDrawable(button.context, R.drawable.ic_enter)
        if (drawable != null) {
            // Wrapping gives a drawable that DrawableCompat can tint on older API levels as well.
            val wrapedFilterDrawable = DrawableCompat.wrap(drawable!!)
            DrawableCompat.setTint(wrapedFilterDrawable, ContextCompat.getColor(button.context, android.R.color.white))
            button.setCompoundDrawablesWithIntrinsicBounds(wrapedFilterDrawable, null, null, null)
        }
    }


    /**
     * Clears any icon a recycled button got from the other two styles.
     */
    private fun styleDefaultButton(button: Button) {
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.getResources().getColor(android.R.color.white))
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Fills up to three badge slots and shows a +N count for the rest; five badges show three
     * images and +2. A null or empty list makes the row invisible rather than gone, so it keeps
     * its space.
     */
    private fun bindBadges(holder: OrganizationsAdapter.ViewHolder, badges: List<Badge>?) {
        if (badges != null && !badges.isEmpty()) {
            holder.itemView.findViewById<LinearLayout>(ViewIds.layout_badges).visibility = View.VISIBLE
            bindBadge(0, badges, holder.itemView.findViewById<CircleImageView>(ViewIds.img_badge1))
            bindBadge(1, badges, holder.itemView.findViewById<CircleImageView>(ViewIds.img_badge2))
            bindBadge(2, badges, holder.itemView.findViewById<CircleImageView>(ViewIds.img_badge3))

            if (badges.size > 3) {
                holder.itemView.findViewById<CustomRelativeLayout>(ViewIds.layout_extra_badges).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(ViewIds.txt_extra_badges).text = String.format(Locale.getDefault(), "+%d", badges.size - 3)
            } else {
                holder.itemView.findViewById<CustomRelativeLayout>(ViewIds.layout_extra_badges).visibility = View.GONE
            }
        } else {
            holder.itemView.findViewById<LinearLayout>(ViewIds.layout_badges).visibility = View.INVISIBLE
        }
    }

    private fun bindBadge(position: Int, badges: List<Badge>, imageView: CircleImageView) {
        // A slot past the end of the list is hidden but keeps its space. A grey fill is set first,
        // so a recycled view never shows a previous badge while loading or when the badge has no
        // image.
        if (badges.size > position) {
            val badge = badges[position]
            imageView.visibility = View.VISIBLE
            imageView.setImageResource(R.color.textLightGrey)

            if (badge.getBadgeType() != null && badge.getBadgeType()?.image != null && !badge.getBadgeType()?.image!!.isEmpty()) {
                Picasso.with(imageView.getContext()).load(badge.getBadgeType()?.image).placeholder(R.color.textLightGrey).error(R.color.textLightGrey).into(imageView)
            }
        } else {
            imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * Shared by all cards; reads the organization from the button tag set in onBindViewHolder.
     */
    private val onExitClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val organization = view.tag as Organization
            listener.onExitClick(organization!!)
        }
    }

    private val onEnterClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val organization = view.tag as Organization
            listener.onEnterClick(organization!!)
        }
    }

    companion object {
        /**
         * Returned only for position 0; every other position is TYPE_CELL.
         */
        internal const val TYPE_HEADER = 0
        internal const val TYPE_CELL = 1
    }
}

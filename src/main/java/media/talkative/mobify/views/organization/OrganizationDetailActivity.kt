/*
 * Shows one organization's details in a collapsing-toolbar screen: name, subtitle, description,
 * optional HTML content in a web view, avatar, tags, social channel links and an action button
 * whose label, style and click behaviour depend on the organization's status. The organization
 * arrives as a serializable intent extra in onCreate, which builds the toolbar header and then
 * fills every view through populateViews. The activity then registers with EventDispatcher, and
 * each select or delete callback replaces the organization and runs populateViews again, so every
 * view-filling step must tolerate being repeated. The registration is removed in onDestroy.
 */
package media.talkative.mobify.views.organization

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import app.api.sync.OrganizationController
import app.events.EventDispatcher
import app.event.listener.OrganizationDetailListener
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_organization_detail.*
import kotlinx.android.synthetic.main.item_organization_channel.view.*
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseCollapsingToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization
import media.talkative.mobify.utilities.StringUtils

/**
 * Activity to show details of an organization
 */
class OrganizationDetailActivity : BaseCollapsingToolbarActivity(), OrganizationDetailListener {
    /**
     * Assigned in onCreate before setupActionBar and populateViews read it, and replaced by the
     * listener callbacks; reading it before that assignment throws.
     */
    private lateinit var organization: Organization

    /**
     * Add links to organization social networks
     */
    private fun addChannelLinks() {
        // populateViews runs again on every event, so the old rows must be cleared first or each
        // refresh would append duplicate channel rows.
        layout_channels_content.removeAllViews()

        // Becomes true when any of the five blocks adds a row, so the whole channels card can be
        // hidden when the organization has none.
        var hasChannels = false

        // Facebook
        if (StringUtils.isNotEmpty(organization.facebook)) {
            // Inflated with attachToRoot false so the row takes the container's layout params but
            // is attached only by the explicit addView; the five blocks run in a fixed order,
            // which is the order the rows appear in.
            val layout = layoutInflater.inflate(R.layout.item_organization_channel, layout_channels_content, false)
            layout.img_logo.setImageResource(R.drawable.ic_channel_facebook)
            layout.txt_title.text = getString(R.string.channel_facebook)
            // The link string is captured when the row is built; a changed organization gets new
            // rows because addChannelLinks is rerun.
            layout.setOnClickListener(createLinkClickListener(organization.facebook))
            layout_channels_content.addView(layout)

            hasChannels = true
        }

        // Instagram
        if (StringUtils.isNotEmpty(organization.instagram)) {
            val layout = layoutInflater.inflate(R.layout.item_organization_channel, layout_channels_content, false)
            layout.img_logo.setImageResource(R.drawable.ic_channel_instagram)
            layout.txt_title.text = getString(R.string.channel_instagram)
            layout.setOnClickListener(createLinkClickListener(organization.instagram))
            layout_channels_content.addView(layout)

            hasChannels = true
        }

        // Twitter
        if (StringUtils.isNotEmpty(organization.twitter)) {
            val layout = layoutInflater.inflate(R.layout.item_organization_channel, layout_channels_content, false)
            layout.img_logo.setImageResource(R.drawable.ic_channel_twitter)
            layout.txt_title.text = getString(R.string.channel_twitter)
            layout.setOnClickListener(createLinkClickListener(organization.twitter))
            layout_channels_content.addView(layout)

            hasChannels = true
        }

        // Youtube
        if (StringUtils.isNotEmpty(organization.youtube)) {
            val layout = layoutInflater.inflate(R.layout.item_organization_channel, layout_channels_content, false)
            layout.img_logo.setImageResource(R.drawable.ic_channel_youtube)
            layout.txt_title.text = getString(R.string.channel_youtube)
            layout.setOnClickListener(createLinkClickListener(organization.youtube))
            layout_channels_content.addView(layout)

            hasChannels = true
        }

        // Site
        if (StringUtils.isNotEmpty(organization.site)) {
            val layout = layoutInflater.inflate(R.layout.item_organization_channel, layout_channels_content, false)
            layout.img_logo.setImageResource(R.drawable.ic_channel_site)
            layout.txt_title.text = getString(R.string.channel_site)
            layout.setOnClickListener(createLinkClickListener(organization.site))
            layout_channels_content.addView(layout)

            hasChannels = true
        }

        // The channels card is shown only when at least one channel was added.
        layout_channels.visibility = if (hasChannels) View.VISIBLE else View.GONE
    }

    /**
     * Load details of given organization
     */
    private fun populateViews() {
        txt_organization.text = organization.name
        txt_subtitle.text = organization.subtitle
        txt_description.text = organization.description

        // The texts are set even when empty, and empty or null values simply hide their views.
        txt_subtitle.visibility = if (StringUtils.isNotEmpty(organization.subtitle)) View.VISIBLE else View.GONE
        txt_description.visibility = if (StringUtils.isNotEmpty(organization.description)) View.VISIBLE else View.GONE

        // If we have extended content, then show it to the user in a web view
        if (StringUtils.isNotEmpty(organization.content)) {
            // The stylesheet link uses a relative href, which resolves against the asset base URL
            // below, so publishing.css is read from the app's assets folder.
            val data = "<link rel=\"stylesheet\" type=\"text/css\" href=\"publishing.css\" />" + organization.content
            web_view_content.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null)
            card_content.visibility = View.VISIBLE
        } else {
            card_content.visibility = View.GONE
        }

        // In restricted builds the action button is hidden and the restricted
        // organization id is used instead of the default one.
        val organizationId = if (MobifyApplication.getInstance().resources.getBoolean(R.bool.hasRestrictOrganization)) {
            // In this branch organizationId comes from the restricted id resource; it is only read
            // by the active branch below to decide whether leaving is allowed.
            button_action.visibility = View.GONE
            separator_button_action.visibility = View.GONE

            MobifyApplication.getInstance().resources.getInteger(R.integer.restrictedOrganizationId)
        } else {
            button_action.visibility = View.VISIBLE
            separator_button_action.visibility = View.VISIBLE

            MobifyApplication.getInstance().resources.getInteger(R.integer.defaultOrganizationId)
        }

        // Settings for the action button
        button_action.setOnClickListener(null)
        // Both lambdas read the organization property when clicked, not when built, so after an
        // event they act on the newest organization.
        val onLeave = View.OnClickListener { OrganizationController.getInstance().leaveOrganization(organization) }
        val onRefresh = View.OnClickListener { OrganizationController.getInstance().refreshOrganization(organization) }

        // The listener was cleared just above, so branches that set none (pending, queue, unknown)
        // leave the button without a stale action from an earlier run; "active" and "" are treated
        // alike, as are null and "inactive".
        when (organization.status) {
            "pending", "queue" -> {
                button_action.isEnabled = false
                button_action.text = getString(R.string.organization_state_waiting)
                applyFilledStyle(button_action)
            }
            "active", "" -> {
                // Leaving is disabled only for the configured organization: with id 5 and
                // organizationId 5 the button is disabled, while a null id or any other id keeps
                // it enabled.
                button_action.isEnabled = organization.id == null || organization.id != organizationId.toLong()
                button_action.text = getString(R.string.exit)
                button_action.setOnClickListener(onLeave)
                // applyExitStyle reads isEnabled to pick its colours, so it must run after
                // isEnabled has been set.
                applyExitStyle(button_action)
            }
            null, "inactive" -> {
                button_action.isEnabled = true
                button_action.setOnClickListener(onRefresh)
                applyEnterStyle(button_action)

                // Organizations of type "close" show the invite label, all others the get-in
                // label.
                if (organization.type == "close") {
                    button_action.text = getString(R.string.organization_state_invite)
                } else {
                    button_action.text = getString(R.string.organization_state_get_in)
                }
            }
            else -> {
                button_action.isEnabled = false
                button_action.text = getString(R.string.exit)
                applyExitStyle(button_action)
            }
        }

        // The placeholder drawable stays in the image view while the avatar loads.
        Picasso.with(this).load(organization.avatar).placeholder(R.drawable.item_talkative).into(img_organization)

        bindTags(organization.tags)

        addChannelLinks()
    }

    /**
     * Configure the action bar
     */
    private fun setupActionBar() {
        // The header view and title are added only when a support action bar exists; otherwise the
        // toolbar stays unchanged.
        supportActionBar?.let {
            collapsing_content.addView(layoutInflater.inflate(R.layout.view_actionbar_organization, collapsing_content, false))

            it.setDisplayHomeAsUpEnabled(true)
            setToolbarTitle(organization.name)
        }
    }

    /**
     * Show filled button
     */
    private fun applyFilledStyle(button: Button) {
        // No compound drawable is set, so an enter or exit icon from an earlier style is removed.
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.resources.getColor(android.R.color.white))
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
    }

    /**
     * Show enter button
     */
    private fun applyEnterStyle(button: Button) {
        button.setBackgroundResource(R.drawable.btn_rounded_dafault)
        button.setTextColor(button.context.resources.getColor(android.R.color.white))
        // The icon is wrapped so setTint works across API levels, then placed at the left; if the
        // drawable cannot be loaded, the previous compound drawables remain.
        ContextCompat.getDrawable(button.context, R.drawable.ic_enter)?.let { icon ->
            val iconDrawable = DrawableCompat.wrap(icon)
            DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(button.context, android.R.color.white))
            button.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null)
        }
    }

    /**
     * Show exit button
     */
    private fun applyExitStyle(button: Button) {
        button.setBackgroundResource(R.drawable.btn_white_noborder)
        // Enabled exit buttons use green text and icon, disabled ones light grey.
        button.setTextColor(button.context.resources.getColor(if (button.isEnabled) R.color.greenTalkative else R.color.textLightGrey))
        ContextCompat.getDrawable(button.context, R.drawable.ic_exit)?.let { icon ->
            val iconDrawable = DrawableCompat.wrap(icon)
            DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(button.context, if (button.isEnabled) R.color.greenTalkative else R.color.textLightGrey))
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, iconDrawable, null)
        }
    }

    /**
     * Invoked when an organization has been selected.
     */
    override fun onOrganizationSelected(org: Organization) {
        // The whole screen is rebuilt from the new organization.
        this.organization = org
        populateViews()
    }

    /**
     * Invoked when an organization has been deleted.
     */
    override fun onOrganizationDeleted(org: Organization) {
        // Handled exactly like a selection: the delivered organization replaces the current one
        // and the views are rebuilt.
        this.organization = org
        populateViews()
    }

    /**
     * Loading-state events from the dispatcher map straight to the base class spinner.
     */
    override fun onShow() {
        showLoadingSpinner()
    }

    override fun onHide() {
        hideLoadingSpinner()
    }

    /**
     * These dispatcher callbacks have no effect on this screen.
     */
    override fun onCreateClicked() {}

    override fun onInviteClicked() {}

    /**
     * Create page
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_organization_detail)

        // Keeps the soft keyboard hidden when the screen opens.
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The cast throws if the extra is missing or not an Organization, so callers must always
        // supply it under EXTRA_ORGANIZATION_SELECTED.
        this.organization = intent.getSerializableExtra(EXTRA_ORGANIZATION_SELECTED) as Organization

        setupActionBar()
        populateViews()

        // Registered after the first population, and paired with the removal in onDestroy so the
        // dispatcher does not keep referring to a destroyed activity.
        EventDispatcher.getInstance().addOrganizationDetailListener(this)
    }

    /**
     * Remove listeners when destroying
     */
    override fun onDestroy() {
        EventDispatcher.getInstance().removeOrganizationDetailListener(this)
        super.onDestroy()
    }

    /**
     * Create listener to open links
     */
    private fun createLinkClickListener(link: String): View.OnClickListener {
        return View.OnClickListener {
            try {
                // Any exception, for example no installed app able to handle the URI, is caught
                // and discarded, so the tap then does nothing.
                startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)))
            } catch (e: Exception) {}
        }
    }

    /**
     * Bind tags to content view
     */
    private fun bindTags(tags: String?) {
        // Hidden first so that a repopulate with no tags also hides a card shown earlier.
        card_tags.visibility = View.GONE

        if (tags.isNullOrEmpty()) {
            return
        }

        // Commas become two spaces, so "news,sport" is shown as "news  sport"; tags is smart-cast
        // to non-null after the check above.
        txt_tags.text = tags.replace(",", "  ")

        card_tags.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Intent extra key read in onCreate with getSerializableExtra.
         */
        const val EXTRA_ORGANIZATION_SELECTED = "organization_param"
    }
}

/*
 * Builds the list of side-menu entries and maps some entry titles back to fragments.
 * currentOrganizationSettings resolves an organization id and loads that organization's settings
 * through Sugar ORM. getNavigationItems combines those settings with resource flags and a count of
 * active organizations to decide which entries appear and in what order. createFragment turns a
 * title string resource from that list into a screen, for the entries that have one.
 */
package media.talkative.mobify.utilities

import androidx.fragment.app.Fragment

import com.orm.SugarRecord

import app.ui.navigation.NavigationItem

import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.models.Organization
import media.talkative.mobify.models.OrganizationPage
import media.talkative.mobify.models.OrganizationSettings
import media.talkative.mobify.views.download.DownloadFragment
import media.talkative.mobify.views.history.HistoryCompanion
import media.talkative.mobify.views.publications.PublicationsFragment
import media.talkative.mobify.views.rumors.RumorsFragment
import app.organization.fragment.OrganizationListFragment

class NavigationMenu {
    companion object {
        /** The settings of the user's organization, which decide the modules shown (null when none are stored). */
        fun currentOrganizationSettings(): OrganizationSettings? {
            val instance = MobifyApplication.getInstance()
            val config = instance!!.resources

            // A stored current id is used first. When it is null, hasRestrictOrganization chooses
            // between restrictedOrganizationId and defaultOrganizationId.
            val orgId = ThemeDrawables.getCurrentOrganizationId(instance)?.toInt()
                    ?: when {
                        config.getBoolean(R.bool.hasRestrictOrganization) ->
                            config.getInteger(R.integer.restrictedOrganizationId)
                        else -> config.getInteger(R.integer.defaultOrganizationId)
                    }

            // Returns the first settings row whose m_organization matches the id, or null when
            // none is found.
            return SugarRecord
                    .find(OrganizationSettings::class.java,"m_organization=?", orgId.toString())
                        ?.takeUnless { it.isEmpty() }
                            ?.first()
        }

        fun getNavigationItems(): ArrayList<NavigationItem> {
            val instance = MobifyApplication.getInstance()
            val config = instance!!.resources

            // count controls whether My connections is shown. At first it counts every
            // organization whose status is "active".
            var count = SugarRecord.count<Organization>(Organization::class.java,
                    "m_status=?", arrayOf("active"))

            val hasRestrictOrganization = config.getBoolean(R.bool.hasRestrictOrganization)

            // Restricted organization id for the app
            if(hasRestrictOrganization) {
                // With a restricted organization, only the active row whose id is
                // restrictedOrganizationId is counted.
                count = SugarRecord.count<Organization>(Organization::class.java,
                        "m_status=? and id=?",
                        arrayOf("active", config.getInteger(R.integer.restrictedOrganizationId).toString()))
            }

            // Getting if modules are enabled for the current organization
            val settings = currentOrganizationSettings()

            val items = ArrayList<NavigationItem>()

            // Adding the items depending on the organization settings
            val hasTimelineSingleRestriction = hasRestrictOrganization

            if(config.getBoolean(R.bool.fixPublicationsInNavBar)) {
                // Added Publications as one of the fixed items according R.bool configurations
                items.add(NavigationItem(R.string.publications,
                        R.drawable.ic_publish_dark, null))
            }

            if(config.getBoolean(R.bool.fixRumoursInNavBar)) {
                // Added Rumors as one of the fixed items according R.bool configurations
                items.add(NavigationItem(R.string.rumors,
                        R.drawable.ic_rumor_dark, null))
            }

            // The Organizations entry is hidden whenever the app is restricted to one
            // organization.
            if(!hasTimelineSingleRestriction) {
                items.add(NavigationItem(R.string.organizations,
                        R.drawable.ic_item_orgs, null))
            }

            items.add(NavigationItem(R.string.history,
                    R.drawable.ic_item_history, null))

            if(count > 0) {
                items.add(NavigationItem(R.string.my_connections,
                        R.drawable.ic_item_connections, null))
            }

            items.add(NavigationItem(R.string.scores_and_achievements,
                    R.drawable.ic_item_ranking, null))

            // When no settings are stored, settings is null and Downloads stays hidden; only a
            // true moduleDownloads shows it.
            if ( settings?.moduleDownloads == true )
                items.add(
                        NavigationItem(
                                R.string.downloads,
                                R.drawable.ic_item_downloads,
                                null
                        )
                )

            // Custom Pages Sections
            SugarRecord.listAll(OrganizationPage::class.java).forEach { page ->
                items.add(NavigationItem(page.id.toInt(), R.drawable.ic_custom_section, page.title))
            }

            // Donation needs both a restricted organization and moduleDonation set to true.
            val isDonationEnable = if (config.getBoolean(R.bool.hasRestrictOrganization)) {
                settings?.moduleDonation == true
            } else {
                false
            }

            // Contact is shown when no settings are stored; only an explicit false hides it.
            val isContactEnable = settings?.moduleContact ?: true
            if (isDonationEnable) {
                items.add(
                    NavigationItem(
                        R.string.menu_donation,
                        R.drawable.ic_item_donation,
                        null
                    )
                )
            }
            if (isContactEnable) {
                items.add(
                    NavigationItem(
                        R.string.contact_us,
                        R.drawable.ic_item_complaints,
                        null
                    )
                )
            }

            items.add(NavigationItem(R.string.help_support,
                    R.drawable.ic_item_suggestions, null))

            items.add(NavigationItem(R.string.logout,
                    R.drawable.ic_item_logout, null))

            return items
        }

        fun createFragment(titleRes: Int): Fragment? {

            // Invitations and Organizations both open the organization list. Titles without a case
            // here, such as scores, contact or logout, return null, so callers must handle null.
            return when (titleRes) {

                R.string.rumors -> RumorsFragment.newInstance()
                R.string.publications -> PublicationsFragment.newInstance()
                R.string.invitations, R.string.organizations -> OrganizationListFragment.newInstance()
                R.string.history -> HistoryCompanion.newInstance()
                R.string.downloads -> DownloadFragment.newInstance()
                else -> null
            }
        }
    }
}

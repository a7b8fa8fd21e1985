/*
 * Downloads the pages for the current organization and replaces the locally stored copies.
 * syncOrganizationPages picks the organization id from the saved current organization, or
 * otherwise from resource values. It then needs a login before it makes an async request. On
 * success the callback deletes every stored OrganizationPage and saves the response in one
 * transaction, then sends notifyUpdateInstalled. On error, or with no login, only
 * notifyUpdateAvailable is sent and the stored pages stay as they were.
 */
package app.api.sync

import app.events.EventDispatcher
import com.orm.SugarRecord
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.OrganizationPage
import media.talkative.mobify.utilities.ThemeDrawables

class OrganizationPageSync private constructor() {

    companion object {
        /**
         * Unlike the other sync classes, the lazy block builds the instance itself. It is still
         * created once and shared.
         */
        private val instanceLazy: OrganizationPageSync by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OrganizationPageSync()
        }

        fun getInstance(): OrganizationPageSync = instanceLazy
    }

    /**
     * The delete must come before the save. In the other order, the pages just saved would be
     * deleted at once. saveInTx writes the whole list in one transaction.
     */
    private class OrganizationPageCallback : APICallbackImpl<MutableList<OrganizationPage>>() {
        override fun onSuccess(response: MutableList<OrganizationPage>?) {
            // Delete stored pages
            SugarRecord.deleteAll(OrganizationPage::class.java)
            // Save
            SugarRecord.saveInTx(response)
            // Notificar que la carga de contenidos fue correcta
            EventDispatcher.getInstance().notifyUpdateInstalled()
        }

        override fun onError(error: String?) {
            // Notificar que la carga de contenidos falló
            EventDispatcher.getInstance().notifyUpdateAvailable()
        }
    }

    /**
     * Carga las páginas de la organización actual
     */
    fun syncOrganizationPages() {
        // Resources
        val resources = MobifyApplication.getInstance().resources
        // Organization
        val currentOrganizationId = ThemeDrawables.getCurrentOrganizationId(
            MobifyApplication.getInstance()
        )
        // The saved current organization comes first. Without one, hasRestrictOrganization chooses
        // between the restricted and default ids. For example, with no saved id and the flag set
        // to true, the request uses restrictedOrganizationId. The Int is turned back into a Long
        // for the API call below.
        val organizationId: Int = if (currentOrganizationId != null) {
            currentOrganizationId.toInt()
        } else {
            if (resources.getBoolean(R.bool.hasRestrictOrganization)) {
                resources.getInteger(R.integer.restrictedOrganizationId)
            } else {
                resources.getInteger(R.integer.defaultOrganizationId)
            }
        }
        // Sesión
        val login = MobifyApplication.getInstance().login
        // The organization id is worked out before this check, but with no login no request is
        // made and the stored pages are left unchanged.
        if (login == null) {
            // Notificar que la carga de contenidos falló
            EventDispatcher.getInstance().notifyUpdateAvailable()
            return
        }
        // Api reference
        val `interface` = MobifyApplication.getInstance().centurionInterface
        // Call API service
        val call = `interface`.getOrganizationPages(login.token, organizationId.toLong())
        val executor = Executor<MutableList<OrganizationPage>>()
        // The result arrives later through OrganizationPageCallback, so this method returns before
        // the pages are replaced.
        executor.execAsync(call, OrganizationPageCallback())
    }

}

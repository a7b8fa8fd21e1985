/*
 * Loads one page of an organization's downloads, for a given page number and order, and reports
 * how it went through EventDispatcher. syncOrganizationDownloads sends the loading state, then
 * starts an async request if someone is logged in. Without a login it sends started and then
 * finished straight away. The callback sends the page and then finished on success, or started and
 * then finished on error. Every path ends with notifyDownloadsFinished. A single shared instance
 * comes from a synchronized lazy that returns a holder object's instance.
 */
package app.api.sync

import app.events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.OrganizationDownload

class OrganizationDownloadSync private constructor() {

    companion object {
        private val instanceLazy: OrganizationDownloadSync by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Holder.instance
        }

        fun getInstance(): OrganizationDownloadSync = instanceLazy
    }

    private object Holder {
        val instance = OrganizationDownloadSync()
    }

    /**
     * Only its callbacks send the page to listeners. onError sends the same started-then-finished
     * pair as the path with no login.
     */
    private class OrganizationDownloadCallback : APICallbackImpl<Paginator<OrganizationDownload>>() {
        override fun onSuccess(paginator: Paginator<OrganizationDownload>?) {
            EventDispatcher.getInstance().notifyDownloadPageLoaded(paginator)
            EventDispatcher.getInstance().notifyDownloadsFinished()
        }

        override fun onError(error: String?) {
            EventDispatcher.getInstance().notifyDownloadsStarted()
            EventDispatcher.getInstance().notifyDownloadsFinished()
        }
    }

    /**
     * Descargas
     */
    fun syncOrganizationDownloads(
        isLoading: Boolean,
        page: Int,
        organizationId: Long,
        order: String
    ) {
        // This is sent before the login check, so it reaches listeners even when no request is
        // made.
        EventDispatcher.getInstance().notifyDownloadsLoading(isLoading)
        val login = MobifyApplication.getInstance().login
        if (login != null) {
            // The token, organization id, page and order go to the API exactly as the caller
            // passed them. This method does not check them.
            val call = MobifyApplication.getInstance().centurionInterface.getOrganizationDownloads(
                login.token, organizationId, page, order
            )
            val executor = Executor<Paginator<OrganizationDownload>>()
            executor.execAsync(call, OrganizationDownloadCallback())
        } else {
            EventDispatcher.getInstance().notifyDownloadsStarted()
            EventDispatcher.getInstance().notifyDownloadsFinished()
        }
    }

}

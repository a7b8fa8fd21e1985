/*
 * Callbacks for download lists. One delivers a Paginator of OrganizationDownload, one a Boolean
 * flag, and two carry no arguments.
 */
package downloads

import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.OrganizationDownload

interface DownloadListener {

    fun onDownloadsLoaded(downloadsPaginator: Paginator<OrganizationDownload>)

    fun onDownloadingChanged(downloading: Boolean)

    fun onDownloadsStarted()

    fun onDownloadsCleared()
}

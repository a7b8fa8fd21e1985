/*
 * Hosts the downloads fragment and receives download events from the EventDispatcher singleton. It
 * registers in onCreate and unregisters in onDestroy so that the dispatcher does not keep hold of
 * a destroyed activity. Clicking a download opens its file URL in any app that handles a view
 * intent, or shows an error when none does. The remaining callbacks toggle the spinner or show
 * messages.
 */
package media.talkative.mobify.views.download

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import app.events.EventDispatcher
import downloads.DownloadListener

import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.OrganizationDownload
import media.talkative.mobify.views.download.adapter.DownloadAdapter

class DownloadActivity : BaseToolbarActivity(), DownloadListener, DownloadAdapter.DownloadAdapterListener {
    override fun onDownloadsLoaded(paginator: Paginator<OrganizationDownload>) {

    }

    override fun onDownloadClicked(download: OrganizationDownload) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(download.file)

        // resolveActivity returns null when no installed app handles the URI, and startActivity
        // would throw in that case.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            showError(getString(R.string.download_error))
        }
    }

    override fun onDownloadingChanged(isDownloading: Boolean) {
        if (!isDownloading) {
            showLoadingSpinner()
        }
    }

    override fun onDownloadsStarted() {
        showError(getString(R.string.generic_error))
    }

    override fun onDownloadsCleared() {
        hideLoadingSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        EventDispatcher.getInstance().addDownloadListener(this)

        val transaction = supportFragmentManager.beginTransaction()
        // replace swaps in a fresh fragment on every creation, including recreation after a
        // configuration change.
        transaction.replace(R.id.fragment, DownloadFragment.newInstance())
        transaction.commit()
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeDownloadListener(this)
        super.onDestroy()
    }
}

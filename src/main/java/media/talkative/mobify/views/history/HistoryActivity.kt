/*
 * Hosts the history screen by inflating its layout, keeping the soft keyboard hidden, enabling the
 * up button and placing a HistoryCompanion fragment in the fragment container. It also listens to
 * the shared EventDispatcher for history events, using them to drive its loading spinner and error
 * message.
 */
package media.talkative.mobify.views.history

import android.os.Bundle
import android.view.WindowManager
import app.events.EventDispatcher
import history.HistoryListener
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.History

class HistoryActivity : BaseToolbarActivity(), HistoryListener {
    override fun onHistoryLoaded(paginator: Paginator<History>) {

    }

    /**
     * The spinner is shown only when the event reports refreshing as false; a true value leaves
     * the screen unchanged.
     */
    override fun onHistoryRefreshing(refreshing: Boolean) {
        if (!refreshing) showLoadingSpinner()
    }

    override fun onHistoryCleared() {
        hideLoadingSpinner()
    }

    override fun onHistoryError() {
        showError(getString(R.string.generic_error))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_history)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This registration is paired with the removal in onDestroy, so the dispatcher stops
        // calling back once the activity is gone.
        EventDispatcher.getInstance().addHistoryListener(this)

        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment, HistoryCompanion.newInstance())
        }.commit()
    }

    override fun onDestroy() {
        EventDispatcher.getInstance().removeHistoryListener(this)
        super.onDestroy()
    }

}

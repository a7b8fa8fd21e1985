/*
 * Fetches the logged-in account's alerts from the API and stores them locally, reporting progress
 * through EventDispatcher. sync() signals that data was cleared, then either starts an async call
 * handled by SyncCallback or, with no login, signals loaded and saved at once. The callback copies
 * stored displayed flags onto the fresh alerts and writes them in one transaction. Every path ends
 * with notifyDataSaved, and one instance is created lazily through a private holder.
 */
package app.api.sync

import app.events.EventDispatcher
import com.orm.SugarRecord
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.AccountAlert

class AlertSync private constructor() {

    fun sync() {
        // Sent before the login check, so listeners get it on both branches.
        EventDispatcher.getInstance().notifyDataCleared()
        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val call = MobifyApplication.getInstance().getCenturionInterface().getAccountAlerts(login.token)
            val executor = Executor<List<AccountAlert>>()
            executor.execAsync(call, SyncCallback())
        } else {
            EventDispatcher.getInstance().notifyDataLoaded()
            EventDispatcher.getInstance().notifyDataSaved()
        }
    }

    companion object {

        /**
         * Delegates to Holder, so AlertSync() runs only on the first access.
         */
        val instance: AlertSync by lazy { Holder.instance }
    }

    private object Holder {
        val instance = AlertSync()
    }

    private class SyncCallback : APICallbackImpl<List<AccountAlert>>() {
        override fun onSuccess(alerts: List<AccountAlert>?) {
            if (alerts != null) {
                // Keep the local "displayed" state of alerts that were already stored
                for (alert in alerts) {
                    // Rows are matched by id. For example, a fetched alert 5 with displayed false
                    // and a stored row 5 with displayed true is saved as true.
                    val savedAlert = SugarRecord.findById(AccountAlert::class.java, alert.id)
                    if (savedAlert != null) {
                        alert.displayed = savedAlert.displayed
                    }
                }
            }

            // Runs after the merge, so the copied flags are what gets written.
            SugarRecord.saveInTx(alerts)

            EventDispatcher.getInstance().notifyDataChanged()
            EventDispatcher.getInstance().notifyDataSaved()
        }

        /**
         * Ends with the same two notifications as the no-login branch of sync().
         */
        override fun onError(message: String?) {
            EventDispatcher.getInstance().notifyDataLoaded()
            EventDispatcher.getInstance().notifyDataSaved()
        }
    }
}

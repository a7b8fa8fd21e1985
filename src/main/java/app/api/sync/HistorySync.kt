/*
 * Loads one page of history from the API and reports how it went through EventDispatcher.
 * syncHistory sends the loading state first. With a login it starts an async call; without one it
 * sends updated and then cleared straight away. The callback sends the loaded page on success, or
 * the same updated-then-cleared pair on error. Every path therefore ends with
 * notifyHistoryCleared.
 */
package app.api.sync

import app.events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.History

class HistorySync private constructor() {

    companion object {
        /**
         * The synchronized lazy returns Holder.instance, so all callers share one instance.
         */
        private val instanceLazy: HistorySync by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Holder.instance
        }

        fun getInstance(): HistorySync = instanceLazy
    }

    private object Holder {
        val instance = HistorySync()
    }

    /**
     * Historial
     */
    fun syncHistory(isLoading: Boolean, page: Int) {
        // This is sent before the login check, so listeners receive the loading state on every
        // path, including when no one is logged in.
        EventDispatcher.getInstance().notifyHistoryLoading(isLoading)
        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val call = MobifyApplication.getInstance().centurionInterface.getHistory(
                login.token, page
            )
            val executor = Executor<Paginator<History>>()
            executor.execAsync(call, HistoryCallback())
        } else {
            EventDispatcher.getInstance().notifyHistoryUpdated()
            EventDispatcher.getInstance().notifyHistoryCleared()
        }
    }

    /**
     * Runs when the async call finishes. Both outcomes end with notifyHistoryCleared, so listeners
     * can use that event to mark the end of any request.
     */
    private class HistoryCallback : APICallbackImpl<Paginator<History>>() {
        override fun onSuccess(paginator: Paginator<History>?) {
            EventDispatcher.getInstance().notifyHistoryPageLoaded(paginator)
            EventDispatcher.getInstance().notifyHistoryCleared()
        }

        override fun onError(error: String?) {
            EventDispatcher.getInstance().notifyHistoryUpdated()
            EventDispatcher.getInstance().notifyHistoryCleared()
        }
    }

}

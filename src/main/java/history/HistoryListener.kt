/*
 * Four callbacks: one receives a History Paginator, one a refreshing flag, and the clear and error
 * callbacks receive nothing.
 */
package history

import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.History

interface HistoryListener {

    fun onHistoryLoaded(paginator: Paginator<History>)
    fun onHistoryRefreshing(refreshing: Boolean)
    fun onHistoryCleared()
    fun onHistoryError()

}

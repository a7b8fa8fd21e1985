/*
 * Turns RumorDataSource instances into a LiveData of paged rumor lists and exposes the network
 * state those sources report. refresh invalidates the newest source, so the factory builds a fresh
 * one and rumors emits a new list.
 */
package media.talkative.mobify.views.rumors

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import androidx.paging.PagedList
import androidx.paging.toLiveData

import media.talkative.mobify.models.Rumor
import media.talkative.mobify.utilities.NetworkState
import media.talkative.mobify.views.rumors.data.RumorApiInterface
import media.talkative.mobify.views.rumors.data.remote.RumorDataSource

class RumorsViewModel(apiInterface: RumorApiInterface): ViewModel() {
    private val _networkState = MutableLiveData<NetworkState>()
    val networkState: LiveData<NetworkState> = _networkState

    /**
     * The mutable network state goes to the factory so its data sources can post to it, while
     * observers only get the read-only networkState.
     */
    private val dataSourceFactory: RumorDataSource.Factory =
        RumorDataSource.Factory(apiInterface, _networkState)

    /**
     * Pages are requested ten rumors at a time.
     */
    val rumors: LiveData<PagedList<Rumor>> =
        dataSourceFactory.toLiveData(10)

    fun refresh() {
        // Before the first source exists latestSource is null, and nothing happens.
        dataSourceFactory.latestSource?.invalidate()
    }

    class Factory(private val apiInterface: RumorApiInterface): ViewModelProvider.Factory {
        /**
         * Returns a RumorsViewModel whatever modelClass is requested, so the cast only works for
         * that class.
         */
        override fun <T: ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return RumorsViewModel(apiInterface) as T
        }
    }
}

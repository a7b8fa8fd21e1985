/*
 * Pages publications from the API through a data source factory and exposes the paged list and the
 * network state as LiveData. The factory receives the same mutable state object that networkState
 * exposes read-only. refresh invalidates the newest source so that paging builds a fresh list.
 */
package media.talkative.mobify.views.publications

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.toLiveData
import media.talkative.mobify.utilities.NetworkState
import media.talkative.mobify.views.publications.data.PublicationApiInterface
import media.talkative.mobify.views.publications.data.remote.PublicationDataSource

class PublicationsViewModel(apiInterface: PublicationApiInterface) : ViewModel() {

    private val _networkState = MutableLiveData<NetworkState>()

    private val dataSourceFactory = PublicationDataSource.Factory(apiInterface, _networkState)

    /**
     * Loads pages of 10 posts, and a new PagedList is emitted each time the current source is
     * invalidated.
     */
    val publications = dataSourceFactory.toLiveData(pageSize = 10)

    val networkState: LiveData<NetworkState> get() = _networkState

    fun refresh() {
        // Does nothing until the factory has created a source.
        dataSourceFactory.latestSource?.invalidate()
    }

    class Factory(private val apiInterface: PublicationApiInterface) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = PublicationsViewModel(apiInterface) as T
    }
}

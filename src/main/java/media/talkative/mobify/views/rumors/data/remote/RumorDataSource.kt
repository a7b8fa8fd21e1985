/*
 * Feeds rumors to the Paging library by page number. Each load calls loadPage, which runs the
 * request synchronously and posts loading, then success or error, to the shared networkState. Any
 * failure returns an empty Payload. The Factory builds a new source on each create and publishes
 * it through sourceLiveData and latestSource.
 */
package media.talkative.mobify.views.rumors.data.remote

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.utilities.NetworkState
import media.talkative.mobify.utilities.Payload
import media.talkative.mobify.views.rumors.data.RumorApiInterface
import java.io.IOException

class RumorDataSource(
        val apiInterface: RumorApiInterface,
        val networkState: MutableLiveData<NetworkState>
) : PageKeyedDataSource<Int, Rumor>() {
    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Rumor>) {
        val payload = loadPage(params.key)
        // The next key is key + 1 only while the server reports a next page. For example, key 3
        // with next set yields 4, and a null next ends paging.
        callback.onResult(payload.results, if (payload.next != null) (params.key + 1) else null)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, Rumor>) {
        val payload = loadPage(1)
        // Loading always starts at page 1 with no previous key, so loadBefore is never asked for
        // earlier pages.
        callback.onResult(payload.results, null, if (payload.next != null) 2 else null)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Rumor>) {}

    private fun loadPage(page: Int): Payload<Rumor> {
        networkState.postValue(NetworkState.loading())
        // An IOException from execute() is caught and turned into an empty Payload, so paging
        // receives an empty page instead of an exception.
        val response = try {
            apiInterface.getRumors(page).execute()
        } catch (e: IOException) {
            networkState.postValue(NetworkState.error(e.message ?: e.toString()))
            return Payload()
        }
        return if (response.isSuccessful) {
            networkState.postValue(NetworkState.success())
            response.body() ?: Payload()
        } else {
            networkState.postValue(NetworkState.error(response.message()))
            Payload()
        }
    }

    class Factory(
            val apiInterface: RumorApiInterface,
            val networkState: MutableLiveData<NetworkState>
    ) : DataSource.Factory<Int, Rumor>() {
        val sourceLiveData = MutableLiveData<RumorDataSource>()
        var latestSource: RumorDataSource? = null

        override fun create(): RumorDataSource {
            latestSource = RumorDataSource(apiInterface, networkState)
            sourceLiveData.postValue(latestSource)
            return latestSource as RumorDataSource
        }
    }
}

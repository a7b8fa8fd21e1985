/*
 * Feeds page-numbered posts into Android paging. Each load calls loadPage, which runs the Retrofit
 * call synchronously and posts loading, then success or error, to the shared networkState
 * LiveData. Each result's next field decides whether another page key is handed back. Factory
 * creates a fresh source each time paging asks for one and keeps a reference to the newest.
 */
package media.talkative.mobify.views.publications.data.remote

import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import androidx.lifecycle.MutableLiveData
import java.io.IOException
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.utilities.NetworkState
import media.talkative.mobify.utilities.Payload
import media.talkative.mobify.views.publications.data.PublicationApiInterface

class PublicationDataSource(
    val apiInterface: PublicationApiInterface,
    val networkState: MutableLiveData<NetworkState>
): PageKeyedDataSource<Int, PublishPost>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, PublishPost>) {
        val response = loadPage(1)

        // The requested load size is ignored, and the first load is always page 1. A null previous
        // key means no earlier pages are ever requested.
        val nextPage = if (response.next != null) 2 else null
        callback.onResult(response.results, null, nextPage)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PublishPost>) {
        val response = loadPage(params.key)

        // Keys count up one page at a time. For example, page 3 with a non-null next gives key 4.
        // A null next ends the list.
        val nextPage = if (response.next != null) params.key + 1 else null
        callback.onResult(response.results, nextPage)
    }

    /**
     * Nothing is loaded here, since loadInitial never passes a previous key.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PublishPost>) {}

    private fun loadPage(page: Int): Payload<PublishPost> {
        networkState.postValue(NetworkState.loading())


        // A network failure is not thrown to the paging library. It is reported through
        // networkState, and a default Payload stands in for the page.
        val response = try {
            apiInterface.getPublications(page).execute()
        } catch (e: IOException) {
            networkState.postValue(NetworkState.error(e.message ?: ""))
            return Payload()
        }


        if (response.isSuccessful) {
            networkState.postValue(NetworkState.success())

            // A successful response with an empty body also falls back to a default Payload.
            return response.body() ?: Payload()
        } else {
            networkState.postValue(NetworkState.error(response.message()))

            return Payload()
        }
    }

    class Factory(
        val apiInterface: PublicationApiInterface,
        val networkState: MutableLiveData<NetworkState>
    ): DataSource.Factory<Int, PublishPost>() {

        /**
         * Each created source is posted here, so observers can reach the current one.
         */
        val sourceLiveData = MutableLiveData<PublicationDataSource>()

        var latestSource: PublicationDataSource? = null

        override fun create(): PublicationDataSource {
            return PublicationDataSource(apiInterface, networkState).also {
                latestSource = it
                sourceLiveData.postValue(it)
            }
        }
    }
}

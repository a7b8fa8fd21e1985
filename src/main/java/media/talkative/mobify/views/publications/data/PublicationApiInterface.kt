/*
 * Declares the Retrofit endpoint that fetches the signed-in account's posts, one numbered page per
 * call.
 */
package media.talkative.mobify.views.publications.data

import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.utilities.Payload
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface PublicationApiInterface {

    /**
     * The page number goes into the query string as "page=<n>".
     */
    @GET("v1/accounts/me/posts")
    fun getPublications(@Query(PAGE) page: Int): Call<Payload<PublishPost>>

    companion object {
        const val PAGE = "page"
    }
}

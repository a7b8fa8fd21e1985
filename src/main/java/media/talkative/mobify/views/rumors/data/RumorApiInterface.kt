/*
 * Declares the Retrofit endpoint that fetches one page of the current account's rumors, sending
 * the page number as the query parameter.
 */
package media.talkative.mobify.views.rumors.data

import media.talkative.mobify.models.Rumor
import media.talkative.mobify.utilities.Payload
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface RumorApiInterface {

    @GET("v1/accounts/me/rumors")
    fun getRumors(@Query(PAGE) page: Int): Call<Payload<Rumor>>

    companion object {
        const val PAGE = "page"
    }
}

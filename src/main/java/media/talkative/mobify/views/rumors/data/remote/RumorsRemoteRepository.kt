/*
 * Builds an OkHttp client with the auth-token interceptor, then a Retrofit instance using the
 * project's GsonConverterFactory and the given base URL. It generates a RumorApiInterface from
 * that instance and implements the same interface by delegating each call to the generated proxy.
 */
package media.talkative.mobify.views.rumors.data.remote

import media.talkative.mobify.gson.GsonConverterFactory
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.utilities.Payload
import media.talkative.mobify.views.rumors.data.RumorApiInterface
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit

class RumorsRemoteRepository(
        baseUrl: String,
        authTokenProvider: () -> String
) : RumorApiInterface {

    private val apiInterface: RumorApiInterface
    private val apiClient: Retrofit
    private val okHttpClient: OkHttpClient

    /**
     * Order matters here: the client must exist before Retrofit is built with it, and Retrofit
     * must exist before create() generates the proxy.
     */
    init {
        okHttpClient = OkHttpClient.Builder()
                .addInterceptor(AuthTokenInterceptor(authTokenProvider))
                .build()

        apiClient = Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build()

        apiInterface = apiClient.create(RumorApiInterface::class.java)
    }

    override fun getRumors(page: Int): Call<Payload<Rumor>> = apiInterface.getRumors(page)

    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
    }
}

/*
 * Implements the publications API by delegating to a Retrofit proxy backed by an OkHttp client. An
 * interceptor on that client adds an Authorization header to every outgoing request. Responses are
 * parsed with the project's Gson converter.
 */
package media.talkative.mobify.views.publications.data.remote

import media.talkative.mobify.gson.GsonConverterFactory
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.utilities.Payload
import media.talkative.mobify.views.publications.data.PublicationApiInterface
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit

class PublicationsRemoteRepository(baseUrl: String, authTokenProvider: () -> String): PublicationApiInterface {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder()
                    .addHeader(AUTHORIZATION_HEADER, authTokenProvider())
                    .build()
                return chain.proceed(request)
            }
        })
        .build()

    private val apiClient: Retrofit =
        Retrofit.Builder()
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()

    private val apiInterface: PublicationApiInterface = apiClient.create(PublicationApiInterface::class.java)

    /**
     * Returns an unexecuted Call. The caller chooses whether to run it synchronously or
     * asynchronously.
     */
    override fun getPublications(page: Int): Call<Payload<PublishPost>> =
        apiInterface.getPublications(page)

    companion object {
        const val AUTHORIZATION_HEADER = "Authorization"
    }
}

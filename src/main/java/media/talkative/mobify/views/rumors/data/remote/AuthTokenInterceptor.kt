/*
 * Adds an Authorization header to every outgoing request, invoking the provider once per request
 * so each request carries whatever token it returns then.
 */
package media.talkative.mobify.views.rumors.data.remote

import okhttp3.Interceptor
import okhttp3.Response

internal class AuthTokenInterceptor(private val authTokenProvider: () -> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain
                .proceed(chain.request()
                        .newBuilder()
                        .addHeader(RumorsRemoteRepository.AUTHORIZATION_HEADER, authTokenProvider.invoke())
                        .build())
    }
}

/*
 * Runs a Retrofit call either asynchronously through enqueue or blocking on the caller's thread,
 * with the outcome routed through CallbackImpl.
 */
package media.talkative.mobify.base.api

import retrofit2.Call

class Executor<T> {
    fun execAsync(call: Call<T>, apiCallback: APICallback<in T>) {
        call.enqueue(CallbackImpl<T>(apiCallback))
    }

    fun execSync(call: Call<T>, apiCallback: APICallback<in T>) {
        val callback = CallbackImpl<T>(apiCallback)

        try {
            val response = call.execute()
            callback.onResponse(call, response)
        } catch (ex: Exception) {
            callback.onFailure(call, ex)
        }
    }
}

/*
 * Adapts Retrofit's Callback to APICallback by sorting each HTTP outcome into the matching
 * handler. A successful status passes the body to onSuccess. A 400, 401 or 403 body is parsed as
 * JSON: its "code" picks the handler and its "errors" becomes the description. Other failing
 * statuses pass the raw error body to onInternalServerError, and transport failures reach onError.
 */
package media.talkative.mobify.base.api

import com.google.gson.JsonParser
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallbackImpl<T>: Callback<T> {
    val callback: APICallback<T>

    /**
     * Accepting APICallback<in T> lets a callback written for a supertype of T, such as
     * APICallback<Any>, handle this call.
     */
    constructor(callback: APICallback<in T>) {
        this.callback = callback as APICallback<T>
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onError(t.message)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful)
            callback.onSuccess(response.body())
        else {
            if (response.code() == 400 || response.code() == 401 || response.code() == 403) {
                val parser = JsonParser()
                var code: String? = null
                var errors: String? = null

                try {
                    // The error body stream is read once here. A body that is not a JSON object
                    // throws and ends in onError.
                    val json = parser.parse(response.errorBody()?.string()).asJsonObject
                    code = json.get("code").asString
                    if (null != code) {
                        // Each listed code returns after its handler runs; an unlisted code falls
                        // through to the generic onServerError below.
                        when (code) {
                            "account_blocked"           ->  {
                                errors = json.get("errors").asString
                                callback.onAccountBlockedError(errors)
                                return
                            }
                            "oauth_token_invalid"       -> {
                                errors = json.get("errors").asString
                                callback.onOAuthTokenInvalidError(errors)
                                return
                            }
                            "unique"                    -> {
                                errors = json.get("errors").asString
                                callback.onUniqueError(errors)
                                return
                            }
                            "expired_password", "authentication_failed" -> {
                                errors = json.get("errors").asString
                                callback.onAuthenticationFailedError(errors)
                                return
                            }
                            "task_disabled"             -> {
                                errors = json.get("errors").asString
                                callback.onTaskDisabledError(errors)
                                return
                            }
                            "field_error"               -> {
                                // Only field_error expects "errors" to be an array; the other
                                // codes read it as a string.
                                callback.onFieldError(json.get("errors").asJsonArray)
                                return
                            }
                            "account_disabled"          -> {
                                errors = json.get("errors").asString
                                callback.onAccountDisabledError(errors)
                                return
                            }
                        }
                    }
                    errors = json.get("errors").asString
                    callback.onServerError(errors)
                } catch (ex: Exception) {
                    callback.onError(ex.message)
                }
            } else
                callback.onInternalServerError(response.errorBody()?.string())
        }
    }
}

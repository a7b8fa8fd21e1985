/*
 * Receives one API call's outcome. onSuccess gets the parsed body, and each other method matches a
 * server error category with a description, except onFieldError, which gets the raw error array.
 */
package media.talkative.mobify.base.api

import com.google.gson.JsonArray

interface APICallback<T> {
    fun onSuccess(response: T?)
    fun onError(description: String?)
    fun onServerError(description: String?)
    fun onInternalServerError(description: String?)
    fun onAccountBlockedError(description: String?)
    fun onTaskDisabledError(description: String?)
    fun onAuthenticationFailedError(description: String?)
    fun onOAuthTokenInvalidError(description: String?)
    fun onAccountDisabledError(description: String?)
    fun onUniqueError(description: String?)
    fun onFieldError(errorList: JsonArray?)
}

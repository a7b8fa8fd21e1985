/*
 * Funnels each specific error into onServerError and then onError, so a subclass only has to
 * implement onSuccess and onError, overriding finer handlers as needed.
 */
package media.talkative.mobify.base.api

import app.events.EventDispatcher
import com.google.gson.JsonArray

/**
 * APICallbackImpl: A callback that implements the APICallback interface and provides default implementations for all error types.
 */
abstract class APICallbackImpl<T>: APICallback<T> {
    override fun onAccountBlockedError(description: String?) {
        onServerError(description)
    }

    override fun onAccountDisabledError(description: String?) {
        onServerError(description)
    }

    override fun onAuthenticationFailedError(description: String?) {
        onServerError(description)
        // Besides the normal error path, an authentication failure is broadcast app-wide through
        // EventDispatcher.
        EventDispatcher.getInstance().notifyAuthenticationFailed()
    }

    override fun onFieldError(errorList: JsonArray?) {
        var errorDescription: String? = null
        // Only the first entry's "error" string is kept; a null list passes a null description on.
        if (null != errorList) {
            val firstError = errorList[0]
            val firstErrorObject = firstError.asJsonObject
            errorDescription = firstErrorObject.get("error").asString
        }
        onServerError(errorDescription)
    }

    override fun onInternalServerError(description: String?) {
        // Internal server errors go straight to onError, bypassing any onServerError override.
        onError(description)
    }

    override fun onOAuthTokenInvalidError(description: String?) {
        onServerError(description)
    }

    override fun onServerError(description: String?) {
        onError(description)
    }

    override fun onTaskDisabledError(description: String?) {
        onServerError(description)
    }

    override fun onUniqueError(description: String?) {
        onServerError(description)
    }
}

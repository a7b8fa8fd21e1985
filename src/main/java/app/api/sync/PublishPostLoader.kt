/*
 * Loads a single publish post by id and reports the steps to a Listener supplied by the caller.
 * The listener gets onStart first, then onSuccess or onError, and onFinish last on every path. A
 * null listener is allowed, and every call is then skipped. The post reaches the caller only
 * through onSuccess.
 */
package app.api.sync

import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.models.PublishPost

object PublishPostLoader {

    /**
     * onSuccess takes Any?, so the caller receives the PublishPost, or null, and has to cast it.
     */
    interface Listener {
        fun onStart()
        fun onSuccess(response: Any?)
        fun onError()
        fun onFinish()
    }

    /**
     * Both callbacks end with onFinish, so the caller can use it to clean up whichever way the
     * request ends.
     */
    private class PublishPostCallback(private val listener: Listener?) :
        APICallbackImpl<PublishPost>() {
        override fun onSuccess(publish: PublishPost?) {
            listener?.onSuccess(publish)
            listener?.onFinish()
        }

        override fun onError(error: String?) {
            listener?.onError()
            listener?.onFinish()
        }
    }

    /**
     * Publicación única
     */
    fun showComments(id: Long, listener: Listener?) {
        listener?.onStart()
        val login = MobifyApplication.getInstance().login
        // With no login there is no request. The listener gets onError and then onFinish, the same
        // as when the API fails.
        if (login != null) {
            val call = MobifyApplication.getInstance().centurionInterface.getPublishPost(
                login.token,
                id
            )
            val executor = Executor<PublishPost>()
            executor.execAsync(call, PublishPostCallback(listener))
        } else {
            listener?.onError()
            listener?.onFinish()
        }
    }
}

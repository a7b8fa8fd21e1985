/*
 * Wraps the API's comment endpoints for posts and tasks: adding comments and replies, reporting,
 * deleting and fetching pages. Every method follows one pattern. It calls onStart on the caller's
 * callback, reads the login, builds the call for the endpoint that CommentType selects, and runs
 * it asynchronously through Executor. Outcomes map to onSuccess or onError, each followed by
 * onFinish. With no login, onError and onFinish fire at once and no request is made. Only
 * fetchComments hands a result to onSuccess; the others pass null.
 */
package app.api.sync

import com.google.gson.JsonObject
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.AccountComment
import okhttp3.ResponseBody

object CommentService {

    /**
     * Each method picks an endpoint by comparing with POST_COMMENT only, so TASK_COMMENT always
     * takes the else branch.
     */
    enum class CommentType {
        POST_COMMENT, TASK_COMMENT
    }

    /**
     * Calls arrive as onStart, then exactly one of onSuccess or onError, then onFinish. Every
     * method accepts a null callback and still sends the request, without reporting.
     */
    interface CommentCallback {
        fun onStart()
        fun onFinish()
        fun onSuccess(result: Any?)
        fun onError()
    }

    /**
     * The id goes to the post or task endpoint. For example, parent 12 and comment "hi" give the
     * body {"parent":12,"comment":"hi"}. With a null parent, the body is {"comment":"hi"}.
     */
    fun postComment(type: CommentType, comment: String, parent: Long?, id: Long, callback: CommentCallback?) {
        callback?.onStart()

        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val json = JsonObject()
            if (parent != null) {
                json.addProperty("parent", parent)
            }
            json.addProperty("comment", comment)

            val call = if (type == CommentType.POST_COMMENT) {
                MobifyApplication.getInstance().getCenturionInterface().addPostComment(login.token, id, json)
            } else {
                MobifyApplication.getInstance().getCenturionInterface().addTaskComment(login.token, id, json)
            }
            val executor = Executor<ResponseBody>()
            executor.execAsync(call, object : APICallbackImpl<ResponseBody>() {
                override fun onSuccess(result: ResponseBody?) {
                    // The response body is not read, so callers only learn that the request
                    // succeeded.
                    callback?.onSuccess(null)
                    callback?.onFinish()
                }

                override fun onError(message: String?) {
                    callback?.onError()
                    callback?.onFinish()
                }
            })
        } else {
            // The no-login branch still pairs onError with onFinish, so a caller that resets its
            // UI in onFinish behaves the same as after a failed request.
            callback?.onError()
            callback?.onFinish()
        }
    }

    /**
     * Sends reason as "description", unlike the overload below, which reports with an empty body.
     */
    fun reportComment(type: CommentType, reason: String, id: Long, callback: CommentCallback?) {
        callback?.onStart()

        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val json = JsonObject()
            // The reason is sent under the key "description", not "comment" as in postComment.
            json.addProperty("description", reason)

            val call = if (type == CommentType.POST_COMMENT) {
                MobifyApplication.getInstance().getCenturionInterface().reportPostCommentWithReason(login.token, id, json)
            } else {
                MobifyApplication.getInstance().getCenturionInterface().reportTaskCommentWithReason(login.token, id, json)
            }

            val executor = Executor<ResponseBody>()
            executor.execAsync(call, object : APICallbackImpl<ResponseBody>() {
                override fun onSuccess(result: ResponseBody?) {
                    callback?.onSuccess(null)
                    callback?.onFinish()
                }

                override fun onError(message: String?) {
                    callback?.onError()
                    callback?.onFinish()
                }
            })
        } else {
            callback?.onError()
            callback?.onFinish()
        }
    }

    /**
     * Same contract as the reason overload, but with an empty JSON body.
     */
    fun reportComment(type: CommentType, id: Long, callback: CommentCallback?) {
        callback?.onStart()

        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val call = if (type == CommentType.POST_COMMENT) {
                // Uses the same WithReason endpoints as the other overload, but the body is an
                // empty object, {}.
                MobifyApplication.getInstance().getCenturionInterface().reportPostCommentWithReason(login.token, id, JsonObject())
            } else {
                MobifyApplication.getInstance().getCenturionInterface().reportTaskCommentWithReason(login.token, id, JsonObject())
            }
            val executor = Executor<ResponseBody>()
            executor.execAsync(call, object : APICallbackImpl<ResponseBody>() {
                override fun onSuccess(result: ResponseBody?) {
                    callback?.onSuccess(null)
                    callback?.onFinish()
                }

                override fun onError(message: String?) {
                    callback?.onError()
                    callback?.onFinish()
                }
            })
        } else {
            callback?.onError()
            callback?.onFinish()
        }
    }

    /**
     * Deletes the comment; id names the comment, and type chooses the post or task endpoint.
     */
    fun removeComment(type: CommentType, id: Long, callback: CommentCallback?) {
        callback?.onStart()

        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val call = if (type == CommentType.POST_COMMENT) {
                // Posts use deleteComment and tasks use deleteTaskComment. In both cases the id is
                // the comment's own.
                MobifyApplication.getInstance().getCenturionInterface().deleteComment(login.token, id)
            } else {
                MobifyApplication.getInstance().getCenturionInterface().deleteTaskComment(login.token, id)
            }
            val executor = Executor<ResponseBody>()
            executor.execAsync(call, object : APICallbackImpl<ResponseBody>() {
                override fun onSuccess(result: ResponseBody?) {
                    callback?.onSuccess(null)
                    callback?.onFinish()
                }

                override fun onError(message: String?) {
                    callback?.onError()
                    callback?.onFinish()
                }
            })
        } else {
            callback?.onError()
            callback?.onFinish()
        }
    }

    /**
     * The page number is passed to the endpoint unchanged. The Paginator reaches onSuccess typed
     * as Any?, so the caller must cast it, and a null result from the executor is passed on as
     * null.
     */
    fun fetchComments(type: CommentType, id: Long, callback: CommentCallback?, page: Int) {
        callback?.onStart()

        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val call = if (type == CommentType.POST_COMMENT) {
                MobifyApplication.getInstance().getCenturionInterface().getPostComments(login.token, id, page)
            } else {
                MobifyApplication.getInstance().getCenturionInterface().getTaskComments(login.token, id, page)
            }

            val executor: Executor<Paginator<AccountComment>> = Executor()
            executor.execAsync(call, object : APICallbackImpl<Paginator<AccountComment>>() {
                override fun onSuccess(result: Paginator<AccountComment>?) {
                    callback?.onSuccess(result)
                    callback?.onFinish()
                }

                override fun onError(message: String?) {
                    callback?.onError()
                    callback?.onFinish()
                }
            })
        } else {
            callback?.onError()
            callback?.onFinish()
        }
    }

    /**
     * The reply endpoint gets commentId in place of a post or task id. The body has the same shape
     * as in postComment, with "parent" added only when parent is non-null.
     */
    fun postReply(type: CommentType, comment: String, commentId: Long, parent: Long?, callback: CommentCallback?) {
        callback?.onStart()

        val login = MobifyApplication.getInstance().login
        if (login != null) {
            val json = JsonObject()
            if (parent != null) {
                json.addProperty("parent", parent)
            }
            json.addProperty("comment", comment)

            val call = if (type == CommentType.POST_COMMENT) {
                MobifyApplication.getInstance().getCenturionInterface().addPostReply(login.token, commentId, json)
            } else {
                MobifyApplication.getInstance().getCenturionInterface().addTaskReply(login.token, commentId, json)
            }
            val executor = Executor<ResponseBody>()
            executor.execAsync(call, object : APICallbackImpl<ResponseBody>() {
                override fun onSuccess(result: ResponseBody?) {
                    // As in the other mutating methods, success reports null instead of the
                    // created reply.
                    callback?.onSuccess(null)
                    callback?.onFinish()
                }

                override fun onError(message: String?) {
                    callback?.onError()
                    callback?.onFinish()
                }
            })
        } else {
            callback?.onError()
            callback?.onFinish()
        }
    }
}

/*
 * Describes the state of a network request as loading, success or failure, with an optional
 * message and cause for failures. The private constructor leaves only the companion factories:
 * success and loading return shared instances, while error builds a new FAILED state on each call.
 */
package media.talkative.mobify.utilities

/**
 * Data class that is necessary for a UI to show the state of our network requests.
 */

data class NetworkState private constructor(
        val status: Status,
        val msg: String? = null,
        val exception: Throwable? = null
) {
    enum class Status {
        LOADING,
        SUCCESS,
        FAILED
    }

    companion object {
        private val successState = NetworkState(
                status = Status.SUCCESS,
                msg = null,
                exception = null
        )
        private val loadingState = NetworkState(
                status = Status.LOADING,
                msg = null,
                exception = null
        )

        fun success() = successState
        fun loading() = loadingState
        fun error(message: String?, exception: Throwable? = null) = NetworkState(
                status = Status.FAILED,
                msg = message,
                exception = exception
        )
    }
}

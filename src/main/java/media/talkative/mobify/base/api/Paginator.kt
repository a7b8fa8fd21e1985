package media.talkative.mobify.base.api

/**
 * Paginator: A generic Paginator class for paged results sent from the server
 */
class Paginator<T> {
    /**
     * count is the total across all pages. next and previous are page URLs and are null at either
     * end.
     */
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<T> = ArrayList()
}

/*
 * Five timeline callbacks: a Paginator of Timeline on load, a refreshing flag, an error message
 * string, and two callbacks without arguments.
 */
package solreMex

import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.Timeline

interface TimelineListener {

    fun onTimelineLoaded(timelinePaginator: Paginator<Timeline>)

    fun onTimelineRefreshing(refreshing: Boolean)

    fun onTimelineError(message: String)

    fun onTimelineCleared()

    fun onTimelineEmpty()
}

/*
 * Provides one shared TimelineFetcher that starts timeline page requests and hands each response
 * to TimelineCallback. fetchTimeline always announces loading first. With a login, it then sends
 * the request with the login token and comma-joined filters. Without a login, it sends the same
 * refreshed and cleared pair that TimelineCallback.onError sends.
 */
package app.api.sync

import app.events.EventDispatcher
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.Timeline

class TimelineFetcher private constructor() {

    internal object InstanceHolder {
        val instance = TimelineFetcher()
    }

    companion object {
        /**
         * Built on the first getInstance call by TimelineFetcherInitializer, which returns
         * InstanceHolder.instance, so every caller gets that one object.
         */
        private val instanceLazy by lazy(TimelineFetcherInitializer)

        fun getInstance(): TimelineFetcher = instanceLazy
    }

    fun fetchTimeline(refresh: Boolean, page: Int, organization: Array<Long>?, type: Array<String>?, contentCreation: String?) {
        EventDispatcher.getInstance().notifyTimelineLoading(refresh)
        val loginJson = MobifyApplication.getInstance().login
        if (loginJson != null) {
            val token = loginJson.token
            val organizationQuery = joinArray(organization)
            val typeQuery = joinArray(type)
            val timelineCall = MobifyApplication.getInstance().centurionInterface.getTimeline(token, page, organizationQuery, typeQuery, contentCreation)
            Executor<Paginator<Timeline>>().execAsync(timelineCall, TimelineCallback())
        } else {
            EventDispatcher.getInstance().notifyTimelineRefreshed()
            EventDispatcher.getInstance().notifyTimelineCleared()
        }
    }

    // Joins the values with commas; null for a null or empty array
    private fun joinArray(array: Array<out Any?>?): String? {
        var query: String? = null
        if (array != null && array.isNotEmpty()) {
            query = ""
            for (i in 0..array.size - 1) {
                query += array[i].toString() + ","
            }
            // Drops the trailing comma; the array is non-empty here, so there is always one to
            // cut. Example: [3, 7] builds "3,7," and becomes "3,7", while a null element is
            // written as "null".
            query = query.substring(0, query.length - 1)
        }
        return query
    }
}

/*
 * Receives the outcome of an asynchronous timeline page request and forwards it to
 * EventDispatcher. When the hasRestrictOrganization flag is set, onSuccess first narrows the page
 * to entries owned by the configured restricted organization. It then reports the page as loaded,
 * followed by a cleared notice. onError sends refreshed and then cleared, with no page.
 */
package app.api.sync

import app.events.EventDispatcher
import media.talkative.mobify.R
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Paginator
import media.talkative.mobify.models.PublishPost
import media.talkative.mobify.models.Rumor
import media.talkative.mobify.models.Task
import media.talkative.mobify.models.Timeline

class TimelineCallback: APICallbackImpl<Paginator<Timeline>>() {

    override fun onSuccess(result: Paginator<Timeline>?) {
        if (MobifyApplication.getInstance().resources.getBoolean(R.bool.hasRestrictOrganization)) {
            // Keep only the entries of the restricted organization
            val newResults = ArrayList<Timeline>()
            if (result != null) {
                for (timeline in result.results) {
                    // The cast follows the type string, so obj must match it; any other type
                    // yields 0L and is kept only if the configured id is also 0.
                    val organizationId = when (timeline.type) {
                        "post" -> (timeline.obj as PublishPost).organization
                        "rumor" -> (timeline.obj as Rumor).organization
                        "task" -> (timeline.obj as Task).organization
                        else -> 0L
                    }
                    if (organizationId == MobifyApplication.getInstance().resources.getInteger(R.integer.restrictedOrganizationId).toLong()) {
                        newResults.add(timeline)
                    }
                }
            }
            // With a null result nothing is assigned here, and null is still passed on to
            // notifyTimelinePageLoaded.
            result?.results = newResults
        }
        EventDispatcher.getInstance().notifyTimelinePageLoaded(result)
        EventDispatcher.getInstance().notifyTimelineCleared()
    }

    override fun onError(error: String?) {
        EventDispatcher.getInstance().notifyTimelineRefreshed()
        EventDispatcher.getInstance().notifyTimelineCleared()
    }
}

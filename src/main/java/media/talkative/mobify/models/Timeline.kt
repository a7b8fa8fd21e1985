/*
 * Plain holder that pairs a feed entry's type string with the object already read for it; both
 * fields start as null.
 */
package media.talkative.mobify.models

/**
 * One entry of the feed: type is "task", "rumor" or "post" and obj the Task, Rumor or PublishPost
 * that TimelineDeserializer read from the entry's "object".
 */
class Timeline {
    var type: String? = null
    var obj: Any? = null
}

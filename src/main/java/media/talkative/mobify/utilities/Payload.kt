package media.talkative.mobify.utilities

import media.talkative.mobify.base.api.Paginator

/**
 * A page of the posts or rumors list: the same envelope as the other paged answers.
 */
typealias Payload<T> = Paginator<T>

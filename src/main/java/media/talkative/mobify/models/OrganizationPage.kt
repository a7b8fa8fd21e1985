/*
 * Stored record of a page's title and either its url or its inline content; every field may stay
 * null.
 */
package media.talkative.mobify.models

import com.orm.SugarRecord

/**
 * A custom page of an organization, stored under the server's id: a url to open or the content
 * to show.
 */
class OrganizationPage : SugarRecord() {
    var title: String? = null
    var url: String? = null
    var content: String? = null
}

/*
 * Sugar ORM stores each alert as a table row, with SugarRecord supplying save, find and delete.
 */
package media.talkative.mobify.models

import com.orm.SugarRecord

/**
 * An alert for the account (its title and description), stored under the server's id; displayed
 * is kept on the device only.
 */
class AccountAlert : SugarRecord() {
    var title: String? = null
    var description: String? = null
    var displayed: Boolean = false
}

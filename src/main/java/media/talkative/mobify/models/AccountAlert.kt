package media.talkative.mobify.models

import com.orm.SugarRecord

/**
 * An alert for the account, stored under the server's id; displayed is kept on the device only.
 */
class AccountAlert : SugarRecord() {
    var displayed: Boolean = false
}

/*
 * Contract pairing a Boolean answer for a Long id with handling of a Bundle.
 */
package app.profile.events

import android.os.Bundle

interface PushHandler {

    fun handleId(id: Long): Boolean

    fun handleBundle(pushBundle: Bundle)

}

/*
 * NavigationFragment implements this, registers it with EventDispatcher.addProfileListener and
 * rebuilds its menu on each call.
 */
package app.events.profile

interface ProfileChangeListener {

    fun onProfileChanged()
}

/*
 * NavigationFragment implements both callbacks, registered through EventDispatcher, to reset its
 * spinner and menu.
 */
package navigation

interface NavigationRefreshListener {

    fun onNavigationRefreshed()

    fun onNavigationError()
}

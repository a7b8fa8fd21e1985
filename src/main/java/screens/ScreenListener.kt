package screens

/**
 * Callbacks for the lifecycle of a screen.
 */
interface ScreenListener {

    fun onScreenOpened()

    fun onScreenStarted()

    fun onScreenUpdated()

    fun onScreenClosed()

}

/*
 * Interface of four no-argument data callbacks, none returning a value.
 */
package screens

interface ScreenListener {

    fun onDataCleared()

    fun onDataChanged()

    fun onDataSaved()

    fun onDataLoaded()

}

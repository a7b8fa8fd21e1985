/*
 * Single-method listener interface with a no-argument onRankingChanged callback.
 */
package app.events.ranking

interface RankingChangeListener {
    fun onRankingChanged()
}

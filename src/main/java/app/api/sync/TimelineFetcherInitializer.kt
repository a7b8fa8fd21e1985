/*
 * Function object that supplies the lazy TimelineFetcher singleton by returning
 * InstanceHolder.instance.
 */
package app.api.sync

object TimelineFetcherInitializer: () -> TimelineFetcher {
    override fun invoke(): TimelineFetcher = TimelineFetcher.InstanceHolder.instance
}

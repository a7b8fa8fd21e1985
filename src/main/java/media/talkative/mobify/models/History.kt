/*
 * obj is untyped, so readers must check type before casting it to its class.
 */
package media.talkative.mobify.models

/**
 * One entry of the account's history: type is "wololo", "badge" or "access" and obj the Wololo,
 * Badge or Access that HistoryDeserializer read from the entry's "object".
 */
class History {
    var type: String? = null
    var obj: Any? = null
}

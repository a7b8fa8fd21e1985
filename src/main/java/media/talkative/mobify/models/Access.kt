/*
 * Gson fills the fields from JSON; missing numbers stay 0 and a missing date stays null.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.SerializedName

/**
 * A history entry for consecutive days of access and the points they earned.
 */
class Access {
    @SerializedName("created_at") var createdAt: String? = null
    @SerializedName("days") var days: Int = 0
    @SerializedName("points") var points: Long = 0
}

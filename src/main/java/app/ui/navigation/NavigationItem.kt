package app.ui.navigation

import androidx.annotation.StringRes
import media.talkative.mobify.base.MobifyApplication

/**
 * A title given here takes precedence over titleRes.
 */
class NavigationItem(@StringRes private val titleRes: Int, val id: Int, private val title: String?) {

    // Falls back to the string resource when no title was given
    fun getTitle(): String? {
        if (title == null) {
            // A failed resource lookup yields a null title rather than an exception.
            return try {
                MobifyApplication.getInstance().getString(titleRes)
            } catch (e: Exception) {
                null
            }
        }
        return title
    }

    fun getTitleRes(): Int {
        return titleRes
    }
}
